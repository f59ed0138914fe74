package app.jobsync;

import android.database.sqlite.SQLiteStatement;

import com.quadelix.apps.android.maint.object.api.ClientContract;

import function.Sink;
import function.Sinks;

/**
 * Binds each ClientContract it receives as one row through the shared statement. Any other object
 * type fails the cast with ClassCastException.
 */
public final class ClientContractBinder implements Sink {
    public final SQLiteStatement statement;

    public ClientContractBinder(final SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public final void accept(final Object o) {
        ClientWriter.bindClientContract(this.statement, (ClientContract)o);
    }

    @Override
    public Sink andThen(final Sink sink) {
        return Sinks.andThen(this, sink);
    }
}
