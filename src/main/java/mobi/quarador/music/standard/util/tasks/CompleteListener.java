/*
 * Callback interface that DelayTask invokes after its wait.
 */
package mobi.quarador.music.standard.util.tasks;

public interface CompleteListener {
    void onComplete();
}
