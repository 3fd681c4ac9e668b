package me.actv8.core.util;

import java.util.HashMap;

import me.actv8.core.impl.CoreLibrary;

import module.Trigger.abstractClasses.AbstractTrigger;

/**
 * The trigger of a sighted beacon: its identifier, with the trigger and function of
 * the place it belongs to where one is known.
 */
public class BeaconTrigger extends AbstractTrigger {
	private String trigger;
	private String func;

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public void setFunc(String func) {
		this.func = func;
	}

	public void onTriggerData(String beaconId) {
		TriggerData data = new TriggerData();
		data.id = beaconId;
		data.isValid = true;
		data.trigger = trigger;
		data.func = func;
		CoreLibrary.getInstance().onTriggerEvent(new CodeTriggerEvent(this, data, true));
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public void init(Object context) {
	}

	@Override
	public void start(Object context) {
	}

	@Override
	public void stop(Object context) {
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void setParam(HashMap<String, String> params) {
	}

	@Override
	public HashMap<String, String> getParams() {
		return null;
	}
}
