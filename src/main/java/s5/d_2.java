package s5;

import com.google.firebase.installations.g_2;

import m3.i_2;

public interface d_2 {
    i_2<String> getId();

    /**
     * The flag asks for a refreshed result rather than a cached one.
     */
    i_2<g_2> a(boolean forceRefresh);
}
