/*
 * Orders zzap values for sorting: zzau values go after every other value and tie with each other;
 * the rest use the zzai function when one is given, otherwise compareTo on their zzi() results.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzai;
import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzau;
import com.google.android.gms.internal.measurement.zzg;
import com.google.android.gms.internal.measurement.zzh;

import java.util.Arrays;
import java.util.Comparator;

public final class ValueComparator implements Comparator {
    public final zzai function;
    public final zzg environment;

    @Override
    public final int compare(Object obj, Object obj2) {
        zzap first = (zzap) obj;
        zzap second = (zzap) obj2;
        zzai comparator = this.function;
        if (!(first instanceof zzau)) {
            // The function is called in the stored environment on the pair (first, second), and
            // its zzh() number passes through zzh.zza and is narrowed to int.
            return second instanceof zzau ? -1 : comparator == null ? first.zzi().compareTo(second.zzi()) : (int) zzh.zza(comparator.zza(this.environment, Arrays.asList(new zzap[]{first, second})).zzh().doubleValue());
        }
        return second instanceof zzau ? 0 : 1;
    }

    public ValueComparator(zzai function, zzg environment) {
        this.function = function;
        this.environment = environment;
    }
}
