/*
 * Declares the context contract. Element.DefaultImpls gives the behaviour of a context made of one
 * element: fold makes a single call, get and minusKey respond only to its own key, and plus is
 * handed to CombinedContext.plus.
 */
package coroutines.context;

import functions.Function2;

// An indexed set of elements, each under its own key.
public interface CoroutineContext {
   <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation);

   <E extends Element> E get(Key<E> key);

   CoroutineContext minusKey(Key<?> key);

   CoroutineContext plus(CoroutineContext context);

   interface Key<E extends Element> {
   }

   interface Element extends CoroutineContext {
      Key<?> getKey();

      final class DefaultImpls {
         public static <R> R fold(Element element, R initial, Function2<? super R, ? super Element, ? extends R> operation) {
            return operation.invoke(initial, element);
         }

         @SuppressWarnings("unchecked")
         public static <E extends Element> E get(Element element, Key<E> key) {
            // Keys are compared by identity, so a lookup needs the very key instance that the
            // element returns from getKey; an equal but distinct key finds nothing.
            return element.getKey() == key ? (E) element : null;
         }

         public static CoroutineContext minusKey(Element element, Key<?> key) {
            return element.getKey() == key ? EmptyCoroutineContext.INSTANCE : element;
         }

         public static CoroutineContext plus(Element element, CoroutineContext context) {
            return CombinedContext.plus(element, context);
         }
      }
   }
}
