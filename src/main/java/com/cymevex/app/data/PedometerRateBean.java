package com.cymevex.app.data;

/** One column of the pedometer's day, week or month page; the same fields as a StepBean. */
public class PedometerRateBean extends StepBean {
}
