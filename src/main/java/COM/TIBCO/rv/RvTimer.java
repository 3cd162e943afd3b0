package COM.TIBCO.rv;

/**
	A timer makes one or a series of callbacks at a particular interval.
	You create timers with RvSession.newTimer.  Timer callbacks are 
	of type RvTimerCallback.  A timer may contain a reference to an
	arbitrary closure object.
	<p>
	Use reset to change the interval of a timer that has not yet been
	removed from the timer set.
*/
public final class RvTimer
	extends RvEvent
{
public 		static final boolean	RV_ONE_SHOT		= false;
public 		static final boolean	RV_ONCE_ONLY	= false;
public 		static final boolean	RV_REPEATING	= true;
	
			boolean         isRepeating = false;
			long            interval;

// Absolute time, in milliseconds, at which the timer fires next.
			long            target;


/**
	Create new timer object.
	@param 	session - An RVSession instance.
	@param 	ival - The timer interval in milliseconds.  This value must be
					greater than zero for a repeating timer, and not negative otherwise.
	@param  anCallback - Timer callback object.
	@param 	repeating - Flag that determines whether this timer will be
		one-shot or repeating.
	@param 	closure - Object to be referenced in callbacks.
*/
RvTimer(RvSession session
	,long ival
	,RvTimerCallback anCallback
	,boolean	repeating
	,Object closure) throws RvException
	{
		super(session, anCallback, closure);

		if (repeating)
		{
			if (ival <= 0)
			{
				throw new RvException("Interval must be > 0 for repeating timer.", RV_INVALID_INTERVAL);
			}

		}
		else
		{
			if (ival < 0)
				throw new RvException("Interval must be >= 0 for non-repeating timer.", RV_INVALID_INTERVAL);
		}
		
		long now = System.currentTimeMillis();
		
		target		= now + ival;
		interval	= ival;
		isRepeating	= repeating;
		session().imp.timers().addTimer(this);
		// Make sure the timer gets added before moving on
		Thread.yield();
	}
	
public final void _remove()
	{
		session().imp.timers().removeTimer(this);
	}

public final boolean
isRepeating()
	{ return isRepeating; }

/**
	Get the interval specified in the constructor and possibly changed by 
	reset.
	@return The contents of the instance variable interval.
*/
public final long
interval()
	{ return interval; }

/**
	Reset timer.
	@param ival	The new interval for the timer, in milliseconds.
*/
public final void
reset(long ival) throws RvException
	{
		session().imp.timers().resetTimer(this, ival); 
	}
	
final void
invoke() 
	{
		// Add timer events to queue without evaluating callback.
		queueCB(null, null, null, null, 0);
	}


final void
runCallback(String subject, String reply, Object data, String senderName, int sequence)
	{
		((RvTimerCallback)handler).onTimer(this);
	}
}
