/*
 * A raw java.util.Queue type with no members of its own.
 */
package unnamed;

import java.util.Queue;

public interface TaskQueue extends Queue {
}
