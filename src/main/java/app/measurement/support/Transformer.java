/*
 * Binds value to name in one of two ways picked by kind: kind 0 binds it with zzf in the child zza
 * returns and returns that child, while every other kind binds it with zze on environment and
 * returns environment.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzg;

public final class Transformer implements Applier {
    public final int kind;
    public final String name;
    public final zzg environment;

    public Transformer(zzg environment, String name, int kind) {
        this.kind = kind;
        if (kind != 1) {
            this.environment = environment;
            this.name = name;
            return;
        }
        this.environment = environment;
        this.name = name;
    }

    @Override
    public final zzg apply(zzap value) {
        switch (this.kind) {
            case 0:
                zzg child = this.environment.zza();
                child.zzf(this.name, value);
                return child;
            default:
                this.environment.zze(this.name, value);
                return this.environment;
        }
    }
}
