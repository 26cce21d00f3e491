package support;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Runs a test in the tv app: its manifest and resource APK (tv_test_config.properties, written by .ci/resources.sh). */
public class TvRunner extends RobolectricTestRunner {

    public TvRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        try (InputStream in = TvRunner.class.getClassLoader().getResourceAsStream("tv_test_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
