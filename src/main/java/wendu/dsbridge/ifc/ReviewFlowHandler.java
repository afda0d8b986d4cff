package wendu.dsbridge.ifc;

/**
 * Steps of the store's in-app review flow.
 */
public interface ReviewFlowHandler {
    void init();
    void onComplete();
    void onFailure();
    void onSuccess();
}
