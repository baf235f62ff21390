/*
 * Single-method callback that opens or closes a drawer from a boolean.
 */
package app.listener;

public interface DrawerHost {
    void setDrawerOpen(boolean open);
}
