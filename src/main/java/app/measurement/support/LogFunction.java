/*
 * Callable named "log" that turns its arguments into one call on the logger's zza with a level, a
 * message and up to three extra strings, and always returns zzap.zzf.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzai;
import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzg;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.internal.measurement.zzt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogFunction extends zzai {
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final zzt logger;

    public LogFunction(zzt logger, boolean firstFlag, boolean secondFlag) {
        super("log");
        this.logger = logger;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public final zzap zza(zzg scope, List<zzap> list) {
        int level;
        zzh.zzi("log", 1, list);
        // With one argument, that argument is the message and the level is 3.
        if (list.size() == 1) {
            zzt.zzb(this.logger).zza(3, scope.zzb(list.get(0)).zzi(), Collections.emptyList(), this.firstFlag, this.secondFlag);
            return zzap.zzf;
        }
        // With two or more arguments, the first one picks the level: codes 2, 3, 5 and 6 map to 4,
        // 1, 5 and 2, and any other code maps to 3; for example, code 3 gives level 1.
        int code = zzh.zzb(scope.zzb(list.get(0)).zzh());
        if (code == 2) {
            level = 4;
        } else if (code == 3) {
            level = 1;
        } else if (code == 5) {
            level = 5;
        } else {
            level = code != 6 ? 3 : 2;
        }
        String message = scope.zzb(list.get(1)).zzi();
        if (list.size() == 2) {
            zzt.zzb(this.logger).zza(level, message, Collections.emptyList(), this.firstFlag, this.secondFlag);
            return zzap.zzf;
        }
        ArrayList<String> args = new ArrayList<>();
        // Only arguments at indexes 2 to 4 are evaluated and passed on; with seven arguments, the
        // ones at 5 and 6 are ignored.
        for (int i = 2; i < Math.min(list.size(), 5); i++) {
            args.add(scope.zzb(list.get(i)).zzi());
        }
        zzt.zzb(this.logger).zza(level, message, args, this.firstFlag, this.secondFlag);
        return zzap.zzf;
    }
}
