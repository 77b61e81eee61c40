package com.ixtarel.sdk.features.surveysOfferWall;

/**
 * One choice of a profile question: its icon, label, whether it is picked, and the value sent.
 */
public class SurveyAnswer {
    private final int iconRes;
    private final String text;
    /**
     * Only selected can change, so an answer is toggled in place while its icon, label and value
     * stay fixed.
     */
    private boolean selected;
    private final String value;

    public SurveyAnswer(int iconRes, String text, boolean selected, String value) {
        this.iconRes = iconRes;
        this.text = text;
        this.selected = selected;
        this.value = value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }
}
