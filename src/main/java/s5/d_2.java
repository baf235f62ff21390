package s5;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface d_2 {
    Task<String> getId();

    /**
     * The flag asks for a refreshed result rather than a cached one.
     */
    Task<InstallationTokenResult> a(boolean forceRefresh);
}
