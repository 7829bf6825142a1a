/*
 * Key for an element type that can be found through this key or through the base it derives from.
 * matchesKey accepts only this key or the topmost base found by the constructor: a key built on B,
 * itself built on A, matches A but not B. cast narrows an element to E with the supplied safe-cast
 * function.
 */
package coroutines.context;

import functions.Function1;

public abstract class AbstractContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
   private final Function1<CoroutineContext.Element, E> safeCast;
   // Base key at the top of a chain of nested keys
   private final CoroutineContext.Key<?> topKey;

   public AbstractContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
      this.safeCast = (Function1<CoroutineContext.Element, E>)safeCast;
      this.topKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey<?, ?>)baseKey).topKey : baseKey;
   }

   public final boolean matchesKey(CoroutineContext.Key<?> key) {
      boolean matches;
      if (key != this && this.topKey != key) {
         matches = false;
      } else {
         matches = true;
      }

      return matches;
   }

   public final E cast(CoroutineContext.Element element) {
      return this.safeCast.invoke(element);
   }
}
