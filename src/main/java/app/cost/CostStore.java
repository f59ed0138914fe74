package app.cost;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.Observer;

import app.lansatro.Visit;

/**
 * Holds the cost summary last selected on the Costs list. Subscribers get the current one at once
 * and every later selection.
 */
public final class CostStore extends Observable<Visit> {

    private static CostStore instance;

    private final BehaviorRelay<Visit> selected = BehaviorRelay.create();

    public static synchronized CostStore getInstance() {
        if (instance == null) instance = new CostStore();
        return instance;
    }

    public void select(Visit visit) {
        selected.accept(visit);
    }

    @Override
    protected void subscribeActual(Observer<? super Visit> observer) {
        selected.subscribe(observer);
    }
}
