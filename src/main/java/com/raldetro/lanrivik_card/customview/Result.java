package com.raldetro.lanrivik_card.customview;

/**
 * What the native side hands a page's function: the data, and a code where the call tells apart its outcomes
 * (caliCompiled: 1 six buttons found, 2 fewer). BrowserTools sends nothing when data is null.
 */
public class Result {
    private Object data;
    private int code;

    public Result(Object data) {
        this.data = data;
    }

    public Result(Object data, int code) {
        this.data = data;
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
