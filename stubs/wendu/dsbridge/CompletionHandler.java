// Stand-in for DSBridge's CompletionHandler (the library is not served): the callback a bridge call answers through.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    default void complete() {
    }

    default void setProgressData(T value) {
    }
}
