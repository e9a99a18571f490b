package evnetro.classjs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The addon's main class: holds what every part of the addon shares.
 */
public class ClassJS {
    public static final Logger LOGGER = LoggerFactory.getLogger("ClassJS");
}
