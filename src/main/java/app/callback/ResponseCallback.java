package app.callback;

/**
 * Reply of a JsonApi request. JsonApi calls onSuccess with the body and onFailure with the
 * message; a caller may override either name of each pair.
 */
public interface ResponseCallback {

    default void onSuccess(String response) {
        onResponse(response);
    }

    default void onResponse(String response) {
    }

    default void onFailure(String message) {
        onError(message);
    }

    default void onError(String message) {
    }
}
