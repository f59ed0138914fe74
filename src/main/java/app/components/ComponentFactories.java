package app.components;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Factories for component instances useful when registering components.
 */
public abstract class ComponentFactories {
  /**
   * Returns a component which provides {@link LibraryInfo} for the given {@code name} and {@code
   * version}.
   */
  public static Component forLibrary(String name, String version) {
    // The LibraryInfo is built right away from the given name and version.
    return Component.intoSet(LibraryInfo.create(name, version), LibraryInfo.class);
  }

  /**
   * Returns a component which provides {@link LibraryInfo} for the given {@code name}. The library's
   * version will be found by invoking the {@link ContextIdExtractor} with the app's {@link Context}
   * instance.
   */
  public static Component forContext(String name, ContextIdExtractor extractor) {
    // Declares Context as a dependency so the container can supply it when the factory runs. The
    // version is extracted at that point, not when this method is called.
    return Component.intoSetBuilder(LibraryInfo.class)
            .add(Dependency.required(Context.class))
            .factory(
                    c -> forContext(name, extractor, c))
            .build();
  }

  public interface ContextIdExtractor {
    String extract(Object context);
  }

  private static LibraryInfo forContext(String name, ContextIdExtractor extractor, ComponentContainer container) {
    // Fetches the Context declared as a dependency in forContext(String, ContextIdExtractor).
    Context ctx = (Context) container.get(Context.class);
    return LibraryInfo.create(name, extractor.extract(ctx));
  }
}
