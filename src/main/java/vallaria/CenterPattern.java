package vallaria;

/**
 * Canonical 3x3x3 relative pattern for the Recursive Pattern Provider.
 *
 * Encoding:
 * - 0 = empty
 * - 1 = port
 * - 2 = filler
 * - 3 = core (required at the center)
 *
 * Relative coordinates use [x][y][z] with center at (1,1,1).
 * Only the six face centers may contain a port.
 */
public final class CenterPattern {

    /** Cell states in relative pattern. */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_PORT = 1;
    public static final int STATE_FILLER = 2;
    public static final int STATE_CORE = 3;

    /** Additional constants; not used by {@link #isFormed}. */
    public static final int STATE_PORT_ALT = 3;
    public static final int STATE_CORE_ALT = 1;

    /** Six center offsets around the controller, formatted as {dx, dy, dz}. */
    public static final int[][] FACE_OFFSETS = {
            {0, 0, -1}, // North
            {0, 0, 1},  // South
            {0, -1, 0}, // Down
            {0, 1, 0},  // Up
            {-1, 0, 0}, // West
            {1, 0, 0}   // East
    };

    private CenterPattern() {
    }

    /** @return the six face-center offsets {dx, dy, dz}. */
    public static int[][] faceOffsets() {
        return FACE_OFFSETS;
    }

    /** Returns {@code true} if the offset is one of the six canonical face centers. */
    public static boolean isFaceCenter(int dx, int dy, int dz) {
        for (int[] offset : FACE_OFFSETS) {
            if (offset[0] == dx && offset[1] == dy && offset[2] == dz) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNotCenter(int dx, int dy, int dz) {
        return !(dx == 0 && dy == 0 && dz == 0);
    }

    /**
     * Full 3x3x3 formation pattern for the Recursive Pattern Provider.
     *
     * Rules:
     * - Center [1][1][1] MUST be 3 (core)
     * - Only the six face centers may contain a port (code 1)
     * - Every other non-center cell must be a filler (code 2)
     * - Exactly one port is required
     */
    public static boolean isFormed(int[][][] grid) {
        if (grid == null || grid.length != 3) {
            return false;
        }
        for (int x = 0; x < 3; x++) {
            if (grid[x] == null || grid[x].length != 3) {
                return false;
            }
            for (int y = 0; y < 3; y++) {
                if (grid[x][y] == null || grid[x][y].length != 3) {
                    return false;
                }
            }
        }

        // Center must be core
        if (grid[1][1][1] != STATE_CORE) return false;

        int portFaceCount = 0;

        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                for (int z = 0; z < 3; z++) {
                    int dx = x - 1;
                    int dy = y - 1;
                    int dz = z - 1;

                    if (!isNotCenter(dx, dy, dz)) {
                        continue;
                    }

                    int state = grid[x][y][z];

                    if (state == STATE_PORT) {
                        if (isFaceCenter(dx, dy, dz)) {
                            portFaceCount++;
                        } else {
                            return false;
                        }
                    } else if (state == STATE_FILLER) {
                        // ok, any ring cell may be a filler
                    } else {
                        return false;
                    }
                }
            }
        }

        // Exactly one port
        return portFaceCount == 1;
    }
}
