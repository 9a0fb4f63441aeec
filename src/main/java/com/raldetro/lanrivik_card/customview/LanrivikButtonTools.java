/*
 * Turns one frame of object-detection results into a six-slot button layout. handlerButtonV3 picks
 * a logo detection, then mergeButtonData chains downward from it to gather a column under the logo
 * and a second column one logo width to its right, filtering by score, dropping outliers and
 * capping each column. The merged boxes become LanrivikButton slots whose colors come from their
 * labels, after which a duplicate slot may be removed, a missing color added and the list padded
 * to six. fitRectF is a separate helper that picks the rectangle closest to a target by squared
 * error. findFirstLogoButton sorts the caller's list in place, so later steps see it ordered by
 * left edge.
 */
package com.raldetro.lanrivik_card.customview;

import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.task.vision.detector.Detection;

public class LanrivikButtonTools {
    private static final String TAG = "LanrivikButtonTools";
    /**
     * Score floor for both columns; the logo column keeps scores equal to it, the right column
     * needs strictly more.
     */
    public static final float MINIMUM_CONFIDENCE_GAME_AAA = 0.3f;
    public static final float MINIMUM_CONFIDENCE_GAME_BUTTON = 0.3f;
    public static final float MINIMUM_CONFIDENCE_GAME_LLL = 0.3f;

    /**
     * Reads only the first category, so the category list must be non-empty; boxes with zero or
     * negative width or height, and any unmatched label, give NULL, and carriage returns are
     * stripped before matching.
     */
    private static LanrivikButtonColor color2IdV2(Detection detection) {
        //X轴返回
        if (detection.getBoundingBox().width() <= 0) {
            return LanrivikButtonColor.NULL;
        }
        //Y轴返回
        if (detection.getBoundingBox().height() <= 0) {
            return LanrivikButtonColor.NULL;
        }
        String label = detection.getCategories().get(0).getLabel().replace("\r", "");
        switch (label) {
            case "AAA":
                return LanrivikButtonColor.AAA;
            case "ggg":
                return LanrivikButtonColor.GREEN;
            case "bbb":
                return LanrivikButtonColor.BLUE;
            case "ooo":
                return LanrivikButtonColor.ORANGE;
            case "yyy":
                return LanrivikButtonColor.YELLOW;
            case "rrr":
                return LanrivikButtonColor.RED;
            case "ppp":
                return LanrivikButtonColor.PURPLE;
            default:
                return LanrivikButtonColor.NULL;
        }
    }


    /**
     * 查找出logo的按钮
     */
    public static Detection findFirstLogoButton(List<Detection> detectionList) {
        // An empty list gives null before any sorting happens.
        if (detectionList.size() <= 0) {
            return null;
        }
        // Sorts the caller's list in place by left edge truncated to int, so ties between logos
        // resolve to the leftmost one below.
        detectionList.sort(Comparator.comparingInt(it -> (int) it.getBoundingBox().left));
        List<Detection> logoList = new ArrayList<>();
        List<Detection> detections = new ArrayList<>();
        for (Detection detection : detectionList) {
            // Only this exact label, including its trailing carriage return, marks a logo; every
            // other label counts as a regular detection.
            if ("LLL\r".equals(detection.getCategories().get(0).getLabel())) {
                logoList.add(detection);
            } else {
                detections.add(detection);
            }
        }

        // With no non-logo box there is nothing to measure against, so no logo is chosen.
        if (detections.size() == 0) {
            return null;
        }

        Detection logoButton = null;
        int distance = Integer.MAX_VALUE;

        //选取与其他框left距离之和最小的logo
        for (Detection logo : logoList) {
            int distanceSum = 0;
            for (Detection other : detections) {
                distanceSum += Math.abs(logo.getBoundingBox().left - other.getBoundingBox().left);
            }
            // Strict comparison keeps the earlier logo on ties; e.g. logos at left 10 and 50 with
            // others at 40 and 60 give sums 80 and 20, so the logo at 50 wins.
            if (distance > distanceSum) {
                distance = distanceSum;
                logoButton = logo;
            }
        }

        // Null when the list has no logo-labelled detection.
        return logoButton;
    }

    /**
     * 只保留下一个框的中心点落在自身左右范围内的框，最后一个框不保留
     *
     * @param list
     */
    public static List<Detection> removeOutlier(final List<Detection> list) {
        // Lists under three entries come back unchanged as the same instance, so nothing is
        // dropped from them.
        if (list == null || list.size() < 3) {
            return list;
        }

        List<Detection> result = new ArrayList<>();
        // Each box is kept only if the following box's horizontal center lies strictly inside it;
        // the last box has no follower and is never kept. Example: boxes spanning 0-10, 2-12 and
        // 50-60 keep only the first, since center 7 falls inside 0-10 but center 55 is outside
        // 2-12.
        for (int index = 0; index < list.size(); ) {
            Detection current = list.get(index);
            index++;
            if (index >= list.size()) {
                break;
            }
            Detection next = list.get(index);

            if (isCovered(current, next)) {
                result.add(current);
            }
        }
        return result;
    }

    /**
     * Compares only horizontal extents; vertical positions play no part.
     */
    private static boolean isCovered(Detection current, Detection next) {

        float nextCenterX = next.getBoundingBox().left + next.getBoundingBox().width() / 2;
        return nextCenterX > current.getBoundingBox().left && nextCenterX < current.getBoundingBox().right;
    }


    /**
     * 递归查找位于当前矩形下方且水平方向相交的矩形，依次取top最小的加入结果。
     *
     * @param rectList
     * @param rectF
     */
    private static void collisionRect(List<Detection> result, List<Detection> rectList, RectF rectF) {
        //向下查找相交
        Optional<Detection> collision = rectList.stream()
                .filter(p -> rectF.hashCode() != p.getBoundingBox().hashCode() && p.getBoundingBox().right > rectF.left && p.getBoundingBox().left < rectF.right && p.getBoundingBox().top > rectF.top && p.getBoundingBox().top > rectF.top)
                .min(Comparator.comparingInt(c -> (int) c.getBoundingBox().top));

        // The search keeps boxes that overlap the reference horizontally, start strictly below its
        // top, and whose rectangle hash differs from the reference's, then takes the one with the
        // smallest top. Each hit becomes the next reference, so the chain steps down one box at a
        // time; since every step raises top strictly, it ends, with recursion depth equal to the
        // chain length.
        if (collision.orElse(null) != null) {
            result.add(collision.get());
            collisionRect(result, rectList, collision.get().getBoundingBox());
        }
    }

    /**
     * 合并logo所在列与其右侧一列的识别数据
     *
     * @param detectionList
     * @param logoButton
     */
    private static List<Detection> mergeButtonData(List<Detection> detectionList, Detection logoButton) {
        List<Detection> detections = new ArrayList<>();

        // Chains downward from the logo box; the logo is then put first so its column includes it.
        collisionRect(detections, detectionList, logoButton.getBoundingBox());
        detections.add(0, logoButton);

        //logo所在列最多取4个
        detections = detections.stream()
                .filter(p -> p.getCategories().get(0).getScore() >= MINIMUM_CONFIDENCE_GAME_AAA)
                .sorted(Comparator.comparingInt(c -> (int) c.getBoundingBox().top))
                .limit(4)
                .collect(Collectors.toList());

        //初始化 右侧点位
        RectF rightRectF = new RectF(
                logoButton.getBoundingBox().left + logoButton.getBoundingBox().width(),
                logoButton.getBoundingBox().top,
                logoButton.getBoundingBox().right + logoButton.getBoundingBox().width(),
                logoButton.getBoundingBox().bottom);

        //整理右侧数据
        List<Detection> rightList = new ArrayList<>();
        // The right-column seed is the logo box shifted right by one logo width with the same top
        // and bottom; e.g. a logo spanning 100 to 150 gives a seed spanning 150 to 200, and the
        // chain collects boxes below it that overlap that band.
        collisionRect(rightList, detectionList, rightRectF);

        // Orders the right column bottom to top so removeOutlier checks each box against the one
        // above it and drops the topmost when three or more remain.
        rightList = rightList.stream()
                .filter(p -> p.getCategories().get(0).getScore() > MINIMUM_CONFIDENCE_GAME_AAA)
                .sorted(Comparator.comparingInt(c -> -(int) c.getBoundingBox().top))
                .collect(Collectors.toList());

        //去除异常数据
        rightList = removeOutlier(rightList);

        //右侧列按top升序最多取3个
        rightList = rightList.stream()
                .sorted(Comparator.comparingInt(c -> (int) c.getBoundingBox().top))
                .limit(3)
                .collect(Collectors.toList());

        // Logo column (up to four, top to bottom, logo included if its score passes) followed by
        // up to three right-column boxes, top to bottom.
        List<Detection> detectionArrayList = new ArrayList<>(detections);
        detectionArrayList.addAll(rightList);
        return detectionArrayList;
    }


    /**
     * Returns null for an empty input or when no logo is found, otherwise the slot layout; the
     * lock is on the class, so concurrent calls run one at a time, and the input list is left
     * sorted by left edge.
     */
    public synchronized static LanrivikButtonResult handlerButtonV3(List<Detection> detectionList) {
        //数据不能为空
        if (detectionList.size() <= 0) {
            return null;
        }

        /*找到正确logo按钮*/
        Detection logoButton = findFirstLogoButton(detectionList);
        // Null here means there was no logo-labelled box or no other box to compare it with.
        if (logoButton == null) {
            Log.e(TAG, "=======ERROR=====START======");
            Log.e(TAG, "没有找到LOGO");
            Log.e(TAG, "=======ERROR=====END=========");
            return null;
        }

        //合并按钮数据并去掉logo
        List<Detection> distillerList = mergeButtonData(detectionList, logoButton);
        // Drops any logo-labelled box so slot positions count only button boxes.
        distillerList = distillerList.stream()
                .filter(it -> !it.getCategories().get(0).getLabel().contains("LLL"))
                .collect(Collectors.toList());


        List<LanrivikButton> detectionLanrivikButtonList = new ArrayList<>();
        // Each box becomes a slot at its list index; labels containing AAA give a hidden NULL
        // slot, other boxes are shown with the label's color.
        for (int index = 0; index < distillerList.size(); index++) {
            LanrivikButton lanrivikButton = new LanrivikButton();
            lanrivikButton.setPosition(index);
            if (!distillerList.get(index).getCategories().get(0).getLabel().contains("AAA")) {
                lanrivikButton.setShow(true);
                lanrivikButton.setColor(color2IdV2(distillerList.get(index)));
            } else {
                lanrivikButton.setShow(false);
                lanrivikButton.setColor(LanrivikButtonColor.NULL);
            }
            detectionLanrivikButtonList.add(lanrivikButton);
        }

        //6个按钮
        if (detectionLanrivikButtonList.size() == 6) {
            // With exactly six slots, equal colors at indices 2 and 3 count as a duplicate and
            // index 3 is removed; positions above 3 then move down by one, so slots 4 and 5 become
            // 3 and 4, matching their new indices.
            if (detectionLanrivikButtonList.get(2).getColor() == detectionLanrivikButtonList.get(3).getColor()) {
                detectionLanrivikButtonList.remove(3);
                detectionLanrivikButtonList.forEach(it -> {
                    if (it.getPosition() > 3) {
                        it.setPosition(it.getPosition() - 1);
                    }
                });
            }
        }

        // Leaves only real colors no slot uses yet; NULL and AAA are never candidates.
        Set<LanrivikButtonColor> lanrivikButtonColorSet = EnumSet.allOf(LanrivikButtonColor.class);
        for (LanrivikButton lanrivikButton : detectionLanrivikButtonList) {
            lanrivikButtonColorSet.remove(lanrivikButton.getColor());
        }
        lanrivikButtonColorSet.remove(LanrivikButtonColor.NULL);
        lanrivikButtonColorSet.remove(LanrivikButtonColor.AAA);
        //5个按钮
        if (detectionLanrivikButtonList.size() == 5) {
            // A five-slot list gains one shown slot at position 5 with the first unused color in
            // enum order; e.g. slots green, orange, yellow, red and purple leave only BLUE, which
            // fills the sixth slot, while five slots already covering every color get nothing
            // added here.
            if (!lanrivikButtonColorSet.isEmpty()) {
                LanrivikButton lanrivikButton = new LanrivikButton();
                lanrivikButton.setColor(lanrivikButtonColorSet.iterator().next());
                lanrivikButton.setPosition(5);
                lanrivikButton.setShow(true);
                detectionLanrivikButtonList.add(lanrivikButton);
            }
        }
        // Pads with hidden NULL slots up to six; lists already six or longer are left as they are.
        for (int i = detectionLanrivikButtonList.size(); i < 6; i++) {
            LanrivikButton lanrivikButton = new LanrivikButton();
            lanrivikButton.setColor(LanrivikButtonColor.NULL);
            lanrivikButton.setPosition(i);
            lanrivikButton.setShow(false);
            detectionLanrivikButtonList.add(lanrivikButton);
        }
        // The detection list stored is the merged, logo-free list, not the raw input.
        LanrivikButtonResult lanrivikButtonResult = new LanrivikButtonResult();
        lanrivikButtonResult.setLanrivikButtonList(detectionLanrivikButtonList);
        lanrivikButtonResult.setLogoButton(logoButton);
        lanrivikButtonResult.setDetectionButtonList(distillerList);
        return lanrivikButtonResult;
    }


    /**
     * 计算目标的矩形和给定位置矩形的误差值
     * 将中心点坐标与宽高四个差值的平方和作为误差值
     *
     * @param target 给定位置的矩形
     * @param origin 数组中的矩形
     */
    private static double calculateError(RectF target, RectF origin) {
        // Example: target center (10,10) sized 20x20 against origin center (13,14) sized 20x24
        // gives 9+16+0+16 = 41.
        float x = target.centerX() - origin.centerX();
        float y = target.centerY() - origin.centerY();
        float width = target.width() - origin.width();
        float height = target.height() - origin.height();
        return (x * x + y * y + width * width + height * height);
    }

    /**
     * RectF arr[] 是RectF 对象数组
     * target 是给定的位置矩形
     */

    public static RectF fitRectF(RectF[] arr, RectF target) {
        // Returns a new rectangle holding copied coordinates of the lowest-error entry, so the
        // array's objects are not shared; ties keep the earlier entry, and an empty array returns
        // this freshly built rectangle unchanged.
        RectF best = new RectF();
        double minError = Double.MAX_VALUE;
        for (RectF rectF : arr) {
            double error = calculateError(target, rectF);
            if (error < minError) {
                minError = error;
                best.set(rectF);
            }
        }
        return best;
    }

    /**
     * Sample run: the target has center (149.5,66) and size 161x126, and the box spanning 255,9 to
     * 337,99 wins with error 146.5² + 12² + 79² + 36² = 29143.25.
     */
    public static void main(String[] args) {
        RectF target = new RectF(69, 3, 230, 129);
        System.out.println("Best fit RectF: " + fitRectF(new RectF[]{
                new RectF(153.0F, 474.0F, 210.0F, 534.0F),
                new RectF(402.0F, 47.0F, 458.0F, 107.0F),
                new RectF(121.0F, 336.0F, 172.0F, 394.0F),
                new RectF(84.0F, 194.0F, 138.0F, 242.0F),
                new RectF(434.0F, 180.0F, 482.0F, 232.0F),
                new RectF(345.0F, 364.0F, 433.0F, 453.0F),
                new RectF(467.0F, 309.0F, 514.0F, 368.0F),
                new RectF(255.0F, 9.0F, 337.0F, 99.0F),
                new RectF(336.0F, 336.0F, 463.0F, 464.0F)
        }, target).toString());
    }


}
