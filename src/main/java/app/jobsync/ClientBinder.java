/*
 * Adapts a compiled SQLite statement to a Consumer, so each Client passed to accept is bound and
 * written through ClientWriter.bindClient.
 */
package app.jobsync;

import android.database.sqlite.SQLiteStatement;

import com.quadelix.apps.android.maint.object.api.Client;

import java.util.function.Consumer;

public final class ClientBinder implements Consumer {
    public final SQLiteStatement statement;

    public ClientBinder(final SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public final void accept(final Object o) {
        // The cast throws ClassCastException for any element that is not a Client.
        ClientWriter.bindClient(this.statement, (Client)o);
    }

    @Override
    public Consumer andThen(final Consumer sink) {
        return Consumer.super.andThen(sink);
    }
}
