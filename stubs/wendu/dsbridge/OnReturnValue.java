// Stand-in for DSBridge's OnReturnValue (the library is not served): receives a value returned asynchronously.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
