package unnamed;

/**
 * Hooks for building a transition and observing its start and end.
 */
public interface TransitionCallbacks {
	Transition createTransition(  Transition.Callback params);
	void onTransitionStart( Transition transition);
	void onTransitionEnd(   Transition transition);
}
