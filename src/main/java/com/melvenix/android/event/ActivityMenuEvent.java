package com.melvenix.android.event;

/**
 * The activity menu the server pushed: its title, pop text and whether the pop and the menu show.
 */
public class ActivityMenuEvent {
    public final String userId;
    public final String title;
    public final String pop;
    public final int showPop;
    public final boolean showMenu;

    public ActivityMenuEvent(String userId, String title, String pop, int showPop, boolean showMenu) {
        this.userId = userId;
        this.title = title;
        this.pop = pop;
        this.showPop = showPop;
        this.showMenu = showMenu;
    }
}
