/*
 * Adapts a compiled SQLite statement to a Consumer, so each ClientContract passed to accept is
 * bound and written through ClientWriter.bindClientContract.
 */
package app.jobsync;

import android.database.sqlite.SQLiteStatement;

import com.quadelix.apps.android.maint.object.api.ClientContract;

import java.util.function.Consumer;

public final class ClientContractBinder implements Consumer {
    public final SQLiteStatement statement;

    public ClientContractBinder(final SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public final void accept(final Object o) {
        // The cast throws ClassCastException for any element that is not a ClientContract.
        ClientWriter.bindClientContract(this.statement, (ClientContract)o);
    }

    @Override
    public Consumer andThen(final Consumer sink) {
        return Consumer.super.andThen(sink);
    }
}
