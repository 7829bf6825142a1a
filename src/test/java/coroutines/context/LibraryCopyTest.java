/*
 * Checks the coroutine context classes: the empty context as the identity for plus, single
 * elements answering only to their own key, combinations holding one element per key, and key
 * nesting through AbstractContextKey. Two further tests cover SplitInstallInfoFactory, which
 * builds a new object from its supplier's context on every get, and the codes of
 * ErrorCorrectionLevel.
 */
package coroutines.context;

import static org.junit.Assert.*;

import app.qrcode.ErrorCorrectionLevel;
import app.splitinstall.SplitInstallInfoFactory;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs under Robolectric so the factory test can get a real Application.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCopyTest {
   /**
    * Each key is its own anonymous subclass and so has its own identity. SUB and SIBLING sit under
    * BASE, SUB2 sits under SUB, and OTHER is unrelated.
    */
   static final CoroutineContext.Key<Named> BASE = new CoroutineContext.Key<Named>() {};
   /**
    * SUB's cast function returns the element when it is a Named and null otherwise, while the
    * other keys' functions always return null.
    */
   static final AbstractContextKey<Named, Named> SUB = new AbstractContextKey<>(BASE, e -> e instanceof Named ? (Named) e : null) {};
   static final AbstractContextKey<Named, Named> SUB2 = new AbstractContextKey<>(SUB, e -> null) {};
   static final AbstractContextKey<Named, Named> SIBLING = new AbstractContextKey<>(BASE, e -> null) {};
   static final CoroutineContext.Key<Named> OTHER = new CoroutineContext.Key<Named>() {};

   static class Named extends AbstractContextElement {
      final String name;
      Named(CoroutineContext.Key<?> key, String name) { super(key); this.name = name; }
   }

   private static List<String> names(CoroutineContext context) {
      // fold visits the elements in order, so the list shows both their order and their count.
      return context.fold(new ArrayList<String>(), (list, e) -> { list.add(((Named) e).name); return list; });
   }

   @Test
   public void emptyContextIsTheIdentity() {
      Named a = new Named(BASE, "a");
      assertSame(a, EmptyCoroutineContext.INSTANCE.plus(a));
      assertSame(a, a.plus(EmptyCoroutineContext.INSTANCE));
      assertNull(EmptyCoroutineContext.INSTANCE.get(BASE));
      assertSame(EmptyCoroutineContext.INSTANCE, EmptyCoroutineContext.INSTANCE.minusKey(BASE));
      assertEquals("x", EmptyCoroutineContext.INSTANCE.fold("x", (r, e) -> r + "!"));
   }

   @Test
   public void elementAnswersForItsOwnKeyOnly() {
      Named a = new Named(BASE, "a");
      assertSame(a, a.get(BASE));
      assertNull(a.get(OTHER));
      assertSame(EmptyCoroutineContext.INSTANCE, a.minusKey(BASE));
      assertSame(a, a.minusKey(OTHER));
      assertEquals(List.of("a"), names(a));
   }

   @Test
   public void combinationHoldsOneElementPerKey() {
      Named a = new Named(BASE, "a"), b = new Named(OTHER, "b"), a2 = new Named(BASE, "a2");
      // b has a different key, so both elements are kept, with a first.
      CoroutineContext both = a.plus(b);
      assertSame(a, both.get(BASE));
      assertSame(b, both.get(OTHER));
      assertEquals(List.of("a", "b"), names(both));
      // Removing one key leaves the other element itself rather than a wrapper around it.
      assertSame(b, both.minusKey(BASE));
      assertSame(a, both.minusKey(OTHER));
      // Adding a2 under BASE replaces a, so the count stays at 2.
      CoroutineContext replaced = both.plus(a2);
      assertSame(a2, replaced.get(BASE));
      assertEquals(2, names(replaced).size());
   }

   @Test
   public void nestedKeysMatchTheirTopKeyButNotSiblings() {
      assertTrue(SUB.matchesKey(SUB));
      assertTrue(SUB.matchesKey(BASE));
      // SUB2 matches BASE but not SUB, so a nested key is matched against its top key and not its
      // direct parent.
      assertTrue(SUB2.matchesKey(BASE));
      assertFalse(SUB2.matchesKey(SUB));
      assertFalse(SUB.matchesKey(SIBLING));
      Named a = new Named(BASE, "a");
      assertSame(a, SUB.cast(a));
   }

   @Test
   public void splitInstallFactoryBuildsFromTheProvidedContext() {
      SplitInstallInfoFactory factory = new SplitInstallInfoFactory(() -> RuntimeEnvironment.getApplication());
      // Each get builds a new object.
      assertNotSame(factory.get(), factory.get());
      // A supplier that gives something other than a Context fails with ClassCastException when
      // get runs, not when the factory is built.
      assertThrows(ClassCastException.class, () -> new SplitInstallInfoFactory(() -> "no context").get());
   }

   @Test
   public void errorCorrectionCodesAreNotOrdinals() {
      // The codes run 1, 0, 3, 2 for L, M, Q and H, so a level's code must be read with getBits
      // rather than taken from its position.
      assertEquals(1, ErrorCorrectionLevel.L.getBits());
      assertEquals(0, ErrorCorrectionLevel.M.getBits());
      assertEquals(3, ErrorCorrectionLevel.Q.getBits());
      assertEquals(2, ErrorCorrectionLevel.H.getBits());
   }
}
