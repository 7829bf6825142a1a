package z5;

// A provider of one object.
public interface c0_2 {
    Object zza();
}
