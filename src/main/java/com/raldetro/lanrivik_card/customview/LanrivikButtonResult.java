/*
 * Mutable holder for one handlerButtonV3 pass: the merged detections, the button slots built from
 * them, and the logo detection that anchored the columns.
 */
package com.raldetro.lanrivik_card.customview;

import java.util.List;

import org.tensorflow.lite.task.vision.detector.Detection;

public class LanrivikButtonResult {
    /**
     * Merged column detections with logo-labelled boxes already removed; the setter stores the
     * given list itself, not a copy.
     */
    private List<Detection> detectionButtonList;

    /**
     * Button slots; as filled by handlerButtonV3 there are at least six.
     */
    private List<LanrivikButton> lanrivikButtonList;

    /**
     * Logo detection whose box seeded both column searches.
     */
    private Detection logoButton;

    public List<Detection> getDetectionButtonList() {
        return detectionButtonList;
    }

    public void setDetectionButtonList(List<Detection> detectionButtonList) {
        this.detectionButtonList = detectionButtonList;
    }

    public List<LanrivikButton> getLanrivikButtonList() {
        return lanrivikButtonList;
    }

    public void setLanrivikButtonList(List<LanrivikButton> lanrivikButtonList) {
        this.lanrivikButtonList = lanrivikButtonList;
    }

    public Detection getLogoButton() {
        return logoButton;
    }

    public void setLogoButton(Detection logoButton) {
        this.logoButton = logoButton;
    }
}
