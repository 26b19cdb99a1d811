/*
 * Declares two custom permission name strings as constants in a nested class.
 */
package mira.memory;

public final class Manifest {
    public static final class permission {
        public static final String READ_DATABASE="de.test.READ_DATABASE";
        public static final String WRITE_DATABASE="de.test.WRITE_DATABASE";
    }
}
