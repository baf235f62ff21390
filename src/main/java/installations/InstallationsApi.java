/*
 * Declares asynchronous lookup of a Firebase installation ID and token, with optional forced token
 * refresh.
 */
package installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface InstallationsApi {
    Task<String> getId();

    Task<InstallationTokenResult> getToken(boolean forceRefresh);
}
