/*
 * Supplies the JUnit runner that every Robolectric test here names in @RunWith, and changes only
 * which classes Robolectric's class loader takes over.
 */
package reg.ru;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with one change: org.apache.http comes from the app's own HttpClient 4.5,
 * not from the few old classes of that package that android-all still holds (their older forms
 * break HttpClient 4.5 with NoSuchFieldError).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Every class whose name starts with this prefix is loaded from the ordinary test class
		// path, so the HttpClient jar is used in place of android-all's copies.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
