package app.components;

import android.content.Context;

import f4.c_2;
import f4.e_2;
import f4.r_2;

/**
 * Factories for component instances useful when registering components.
 */
public abstract class ComponentFactories {
  /**
   * Returns a component which provides {@link LibraryInfo} for the given {@code name} and {@code
   * version}.
   */
  public static c_2 forLibrary(String name, String version) {
    // The LibraryInfo is built right away from the given name and version.
    return c_2.l(LibraryInfo.create(name, version), LibraryInfo.class);
  }

  /**
   * Returns a component which provides {@link LibraryInfo} for the given {@code name}. The library's
   * version will be found by invoking the {@link ContextIdExtractor} with the app's {@link Context}
   * instance.
   */
  public static c_2 forContext(String name, ContextIdExtractor extractor) {
    // Declares Context as a dependency so the container can supply it when the factory runs. The
    // version is extracted at that point, not when this method is called.
    return c_2.m(LibraryInfo.class)
            .b(r_2.j(Context.class))
            .e(
                    c -> forContext(name, extractor, c))
            .c();
  }

  public interface ContextIdExtractor {
    String extract(Object context);
  }

  private static LibraryInfo forContext(String name, ContextIdExtractor extractor, e_2 container) {
    // Fetches the Context declared as a dependency in forContext(String, ContextIdExtractor).
    Context ctx = (Context) container.b(Context.class);
    return LibraryInfo.create(name, extractor.extract(ctx));
  }
}
