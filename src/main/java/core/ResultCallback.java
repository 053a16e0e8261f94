package core;

// answers a job with a JSON string whose code is 0 on success
public interface ResultCallback {
    void onResult(String json);
}
