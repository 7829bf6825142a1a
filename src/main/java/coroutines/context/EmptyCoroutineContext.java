/*
 * Context with no elements, kept as one shared instance. fold returns the initial value untouched,
 * get finds nothing, and minusKey returns the same instance. plus returns the other context, so
 * adding anything to the empty context yields that context unchanged. hashCode is a constant 0.
 */
package coroutines.context;

import java.io.Serializable;

import functions.Function2;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
   private static final long serialVersionUID = 0L;
   public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

   private EmptyCoroutineContext() {
   }

   // Keeps the singleton when deserialized
   private Object readResolve() {
      return INSTANCE;
   }

   @Override
   public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
      return initial;
   }

   @Override
   public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
      return null;
   }

   @Override
   public int hashCode() {
      return 0;
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
      return this;
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      return context;
   }

   @Override
   public String toString() {
      return "EmptyCoroutineContext";
   }
}
