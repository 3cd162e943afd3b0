package COM.TIBCO.rv;

import java.util.Vector;

class RvTimerVec
	extends Vector
	implements Runnable, RvErrors
{

/**
	Insert timer objecs into vector in ascending time value order.
	@param 	aTimer - %Timer object to insert into set.
*/
public final
synchronized
void addTimer(RvTimer	aTimer) 
	{
		int			size           = size() - 1;
		int			ndx            = 0;
		int			highNdx, lowNdx, testNdx;
		RvTimer 	indexedTimer;

		if (size >= 0)
		{
			// If there are any timers in the timer list, use binary search to
			// find the right location to insert the new timer.
			
			lowNdx = 0;
			highNdx = size;
			while (lowNdx < highNdx)
			{
				testNdx = (lowNdx + highNdx) / 2;
				indexedTimer = (RvTimer)elementAt(testNdx);
				if (indexedTimer.target > aTimer.target)
					highNdx = testNdx - 1;
				else
					lowNdx = testNdx + 1;
			}
			// At this point lowNdx is the index of either this timer, or the
			// first timer with a greater target time.  Compare the timers to
			// determine where to insert the new timer.
			indexedTimer = (RvTimer)elementAt(lowNdx);
			if (indexedTimer.target <= aTimer.target)
				ndx = lowNdx + 1;
			else
				ndx = lowNdx;
		}

		insertElementAt(aTimer, ndx);
		notifyAll();
	}

/**
	Remove a timer object from the set.
	@param 	aTimer - %Timer object to remove from set.
*/
public final
synchronized
void removeTimer(RvTimer aTimer) 
	{
		removeElement(aTimer); 
	}

/**
	Give a queued timer a new interval, counted from now.
*/
public final
synchronized
void resetTimer(RvTimer aTimer, long ival) throws RvException 
	{
		int ndx = indexOf(aTimer);

		if (ndx >= 0)
		{
			removeElementAt(ndx);
			aTimer.interval = ival;
			aTimer.target = System.currentTimeMillis() + ival;
			addTimer(aTimer);
		}
		else
			throw new RvException("Cannot reset once-only timer after it has triggered", RV_INVALID_OPERATION);
	}

public
final
void run()
	{	 
		synchronized(this) 
		{
			while (true)
			{
				try
				{
				long waitTime;
				long now;
				
				if (isEmpty()) 
					waitTime = Long.MAX_VALUE;
				else
				{
					waitTime = ((RvTimer)firstElement()).target - System.currentTimeMillis();
					if (waitTime < 1) 
						waitTime = 1;
				}
				
				try
				{
					wait(waitTime);
				} 
				catch (InterruptedException ie) {
					// treat interrupted exception like timeouts -- they'll call us again.
				}
				
				now = System.currentTimeMillis();
				
				// iterate through the timers
				while(!isEmpty() && ((RvTimer)firstElement()).target <= now)
				{
					RvTimer timer = (RvTimer)firstElement();
					removeElementAt(0);
					if (timer.session.imp.isValid())
					{
						timer.invoke();
						if (timer.isRepeating)
						{
							timer.target = now + timer.interval;
							addTimer(timer);
						}
					}
				}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
