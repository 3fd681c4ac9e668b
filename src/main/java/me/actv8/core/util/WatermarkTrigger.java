/*
 * Turns a detected watermark id into a trigger event and hands it to the core library on a new
 * background thread. onTriggerData fills a TriggerData with the id, the count in its func field
 * and a trigger label, wraps it in a CodeTriggerEvent with this object as source, and logs any
 * exception the delivery throws. The lifecycle and parameter overrides do nothing, and getParams
 * and getVersion return null.
 */
package me.actv8.core.util;

import android.util.Log;

import java.util.HashMap;

import me.actv8.core.impl.CoreLibrary;

import module.Trigger.TriggerInterface;
import module.Trigger.abstractClasses.AbstractTrigger;

public class WatermarkTrigger extends AbstractTrigger {
    private String trigger;
	private String func;
	public WatermarkTrigger() {


	}

	public String getTrigger() {
		return trigger;
	}

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public 	void onTriggerData(String watermarkId, String count) {
		// A null id returns before any event or thread is created; a null count is passed through
		// unchanged.
		if (watermarkId == null) {
			return;
		}

		TriggerData dataCode = new TriggerData();
		dataCode.id = watermarkId;
		dataCode.isValid= true;
		dataCode.func = count;
		dataCode.trigger= DailyTrigger.start("");
		final CodeTriggerEvent codeTrigger = new CodeTriggerEvent(this, dataCode, true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					CoreLibrary.getInstance().onTriggerEvent(codeTrigger);
				} catch (Exception e) {
					CLog.e(DailyTrigger.start(""), Log.getStackTraceString(e));
				}
			}
		});
		thread.start();
	}

	@Override
	public void setParam(HashMap<String, String> hashMap) {

	}

	@Override
	public HashMap<String, String> getParams() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public void init(Object context) throws TriggerInterface.ResourceInitException {
	}

	@Override
	public void start(Object context) throws TriggerInterface.ResourceInitException {

	}

	@Override
	public void stop(Object context) {

	}

	@Override
	public void shutdown() {

	}
}
