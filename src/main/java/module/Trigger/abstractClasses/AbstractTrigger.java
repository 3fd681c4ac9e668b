package module.Trigger.abstractClasses;

import module.Trigger.TriggerInterface;

/**
 * The base of the trigger modules, with what a trigger hands to the core library.
 */
public abstract class AbstractTrigger implements TriggerInterface {

	/** What was sensed: the trigger's id and, where it has them, its kind and function. */
	public static class TriggerData {
		public String id;
		public boolean isValid;
		public String func;
		public String trigger;
	}

	/** A trigger sensed by a trigger module. */
	public static class CodeTriggerEvent {
		public final TriggerInterface source;
		public final TriggerData data;
		/** true when the event is to catch the trigger's offers */
		public final boolean catchOffer;

		public CodeTriggerEvent(TriggerInterface source, TriggerData data, boolean catchOffer) {
			this.source = source;
			this.data = data;
			this.catchOffer = catchOffer;
		}
	}
}
