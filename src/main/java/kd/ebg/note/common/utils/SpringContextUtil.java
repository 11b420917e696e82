package kd.ebg.note.common.utils;

import kd.ebg.egf.common.annotation.Component;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the bean context that the note service was started with, for the classes that are not
 * beans themselves.
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        // Static, so a context set later replaces the earlier one for every caller.
        applicationContext = context;
    }

    public static <T> T getBean(Class<T> type) {
        // Before a context has been set, this throws NullPointerException, so
        // NoteServiceStarter.start must come first.
        return applicationContext.getBean(type);
    }
}
