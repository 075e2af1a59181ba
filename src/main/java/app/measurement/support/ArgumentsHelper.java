/*
 * Runs zzh.zzh with the command's name, the expected count and the argument list, then returns the
 * argument at index.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;

import java.util.List;

public final class ArgumentsHelper {
    public static Object callMethod(zzbl command, int expectedCount, List args, int index) {
        zzh.zzh(command.name(), expectedCount, args);
        return args.get(index);
    }
}
