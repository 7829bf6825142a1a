/*
 * Keeps a context as a left-leaning chain: each CombinedContext pairs an earlier context with one
 * element, and fold, get and minusKey walk the chain from there. plus rebuilds the chain one
 * element at a time, so each key appears at most once and the newest element sits rightmost.
 */
package coroutines.context;

import functions.Function2;

// A context of a left part plus one element, as built by plus.
final class CombinedContext implements CoroutineContext {
   private final CoroutineContext left;
   private final Element element;

   CombinedContext(CoroutineContext left, Element element) {
      this.left = left;
      this.element = element;
   }

   // Elements of context replace those of self under the same key.
   static CoroutineContext plus(CoroutineContext self, CoroutineContext context) {
      if (context == EmptyCoroutineContext.INSTANCE) return self;
      // Folds the added context's elements onto self in order, removing any element with the same
      // key first; when nothing is left, the element stands alone rather than being wrapped.
      // Example: (A, B) plus B2 drops B, leaving A, and gives CombinedContext(A, B2).
      return context.fold(self, (acc, e) -> {
         CoroutineContext removed = acc.minusKey(e.getKey());
         return removed == EmptyCoroutineContext.INSTANCE ? e : new CombinedContext(removed, e);
      });
   }

   @Override
   public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
      // The left part is folded first, so elements are visited oldest first and the element held
      // here comes last.
      return operation.invoke(left.fold(initial, operation), element);
   }

   @Override
   public <E extends Element> E get(Key<E> key) {
      E e = element.get(key);
      return e != null ? e : left.get(key);
   }

   @Override
   public CoroutineContext minusKey(Key<?> key) {
      if (element.get(key) != null) return left;
      CoroutineContext newLeft = left.minusKey(key);
      // An unchanged left returns this itself, so callers can detect "key absent" by identity; a
      // left that empties collapses to the bare element.
      return newLeft == left ? this : newLeft == EmptyCoroutineContext.INSTANCE ? element : new CombinedContext(newLeft, element);
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      return plus(this, context);
   }
}
