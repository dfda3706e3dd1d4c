/*
 * Declares a listener that receives integer event and type codes, optionally with a JSON string.
 */
package unnamed;

public interface AlarmEventListener {
    public void onEvent(int event, int type);
    public void onEvent(int event, int type, String json);
}
