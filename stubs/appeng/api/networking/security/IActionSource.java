// Stand-in for AE2's IActionSource: who performs an ME operation.
package appeng.api.networking.security;

import java.util.Optional;

public interface IActionSource {
    Optional<Object> machine();

    static IActionSource ofMachine(Object machine) {
        return () -> Optional.of(machine);
    }
}
