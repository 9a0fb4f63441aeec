/*
 * Backs a coin recharge screen, holding the coin balance, the recharge packages and the selected
 * index as LiveData. The constructor selects index 0 and fetches the balance and the package list
 * with asynchronous Retrofit calls. Each pay method runs on a new thread. It makes blocking calls
 * to create an order for the selected package and then to fetch a WeChat or Alipay ticket, and
 * hands the ticket to the matching helper. An IOException along the way is shown as a toast.
 */
package com.raldetro.lanrivik_card.viewmodel;

import android.content.Context;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.raldetro.lanrivik_card.http.ApiController;
import com.raldetro.lanrivik_card.http.entity.NetResult;
import com.raldetro.lanrivik_card.http.entity.RechargeModel;
import com.raldetro.lanrivik_card.tools.AlipayUtil;
import com.raldetro.lanrivik_card.tools.WechatUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MagicCoinRechargeViewModel extends ViewModel {

    private final MutableLiveData<Double> coinLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<RechargeModel>> rechargeList = new MutableLiveData<>();
    /**
     * Registered through initContext; openCustomer and payByWechat use it.
     */
    public WechatUtil wechatUtil = new WechatUtil();

    public MagicCoinRechargeViewModel() {
        // setValue is main-thread only, so the constructor must run on the main thread. The index
        // observer has 0 even before the list arrives.
        setIndex(0);
        ApiController.service.getCoinNum().enqueue(new Callback<NetResult<Double>>() {
            @Override
            public void onResponse(Call<NetResult<Double>> call, Response<NetResult<Double>> response) {
                // A balance of null from the server is shown as 0.00 rather than leaving the
                // observer without a value. Retrofit runs enqueue callbacks on the main thread on
                // Android, which is why setValue is allowed here. An error status has no body and
                // is left as a failure is.
                if (response.body() == null) {
                    return;
                }
                if (response.body().getData() == null) {
                    coinLiveData.setValue(0.00);
                } else {
                    coinLiveData.setValue(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<NetResult<Double>> call, Throwable t) {

            }
        });

        ApiController.service.getMagicCoinList().enqueue(new Callback<NetResult<List<RechargeModel>>>() {
            @Override
            public void onResponse(Call<NetResult<List<RechargeModel>>> call, Response<NetResult<List<RechargeModel>>> response) {
                if (response.body() == null) {
                    return;
                }
                // postValue works from any thread. A null data field sets the list to null.
                rechargeList.postValue(response.body().getData());
            }

            @Override
            public void onFailure(Call<NetResult<List<RechargeModel>>> call, Throwable t) {

            }
        });
    }

    public void initContext(Context context) {
        wechatUtil.register(context);
    }

    public LiveData<Double> getCoin() {
        return coinLiveData;
    }

    public void setIndex(int index) {
        selectLiveData.setValue(index);
    }

    public LiveData<Integer> getIndex() {
        return selectLiveData;
    }

    public LiveData<List<RechargeModel>> getRechargeList() {
        return rechargeList;
    }

    public void openCustomer(Context context) {
        wechatUtil.customer(context);
    }

    public void payByWechat(Context context) {
        // Blocking execute calls cannot run on the Android main thread, so the payment runs on its
        // own thread.
        new Thread(() -> {
            try {
                String order = getOrder();
                // A null order from the server ends the payment without a toast.
                if (order == null) return;
                Response<NetResult<Map<String, String>>> response = ApiController.service.getWechatTicket(order).execute();
                // An error status comes with no body, so it becomes an IOException whose message,
                // for example "HTTP 500", is shown as the toast.
                if (response.body() == null) throw new IOException("HTTP " + response.code());
                Map<String, String> map = Objects.requireNonNull(response.body()).getData();
                wechatUtil.pay(context, map);
            } catch (IOException e) {
                showToast(context, e.getMessage());
            }
        }).start();
    }

    public void payByAlipay(Context context) {
        new Thread(() -> {
            try {
                String order = getOrder();
                if (order == null) return;
                Response<NetResult<String>> response = ApiController.service.getAlipayTicket(order).execute();
                if (response.body() == null) throw new IOException("HTTP " + response.code());
                String ticket = Objects.requireNonNull(response.body()).getData();
                // The balance is refreshed right after this, whether or not the Alipay check
                // passed.
                if (AlipayUtil.checkAlipay(context, ticket)) {
                    AlipayUtil.pay(context, ticket);
                }
                refreshCoin();
            } catch (IOException e) {
                showToast(context, e.getMessage());
            }
        }).start();
    }

    private String getOrder() throws IOException {
        // Needs the list to have loaded and the index to be in range; before the list arrives,
        // getValue() returns null. Index 2 picks the third package, whose productId is sent to
        // rechargeOrder.
        RechargeModel model = rechargeList.getValue().get(selectLiveData.getValue());
        Response<NetResult<String>> response = ApiController.service.rechargeOrder(model.getProductId()).execute();
        if (response.body() == null) throw new IOException("HTTP " + response.code());
        return Objects.requireNonNull(response.body()).getData();
    }

    private void showToast(Context context, String msg) {
        // The pay threads are not the main thread, so the toast is posted to the context's main
        // executor.
        ContextCompat.getMainExecutor(context).execute(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public void refreshCoin() {
        // Handled the same way as the constructor's balance fetch. Only enqueue runs on the
        // calling pay thread, and the callback arrives on the main thread, where setValue is
        // allowed.
        ApiController.service.getCoinNum().enqueue(new Callback<NetResult<Double>>() {
            @Override
            public void onResponse(Call<NetResult<Double>> call, Response<NetResult<Double>> response) {
                if (response.body() == null) {
                    return;
                }
                if (response.body().getData() == null) {
                    coinLiveData.setValue(0.00);
                } else {
                    coinLiveData.setValue(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<NetResult<Double>> call, Throwable t) {

            }
        });
    }
}
