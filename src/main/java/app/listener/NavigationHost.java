package app.listener;

/** The activity that holds the drawer: marks the drawer item of the screen that is shown. */
public interface NavigationHost {
    void setCheckedNavItem(int id);
}
