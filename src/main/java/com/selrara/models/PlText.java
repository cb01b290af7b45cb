package com.selrara.models;

/**
 * One step of the healing script: its text, an optional timer that leads to timer_action, and two
 * buttons that lead to the steps they name ("0" = no button).
 */
public class PlText {
    /**
     * The step number, as a string, that button1, button2 and timer_action refer to.
     */
    private String step;
    private String text;
    private String timer_type;
    private String timer;
    private String timer_action;
    /**
     * "0" with empty button text means no button; tests restore exactly these two values.
     */
    private String button1;
    private String button1_text;
    private String button2;
    private String button2_text;

    public String getStep() {
        return step;
    }

    public String getText() {
        return text;
    }

    public String getTimerType() {
        return timer_type;
    }

    public String getTimer() {
        return timer;
    }

    public String getTimerAction() {
        return timer_action;
    }

    public String getButton1() {
        return button1;
    }

    public String getButton1Text() {
        return button1_text;
    }

    public String getButton2() {
        return button2;
    }

    public String getButton2Text() {
        return button2_text;
    }
}
