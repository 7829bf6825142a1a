package m;

// Listener type tracked by WeakListenerHolder.
public interface f_2 {
}
