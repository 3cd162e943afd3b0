/*
 * Bounded FIFO of events shared between producer and consumer threads. Head is the newest entry
 * and tail the oldest, and all waiting and waking use the queue's own monitor.
 */
package COM.TIBCO.rv;

class RvQ {

    private RvQEvent head, tail;
    private int size;
    private int count;
    private boolean overflow=false;


    public RvQ(int size) {
        this.size=size;
    }

    private void addToQueue(RvQEvent event) {
        if (count++==0)
            notifyAll();  // wake threads waiting for an event
        if (head == null)
            tail=event;
        else
            head.next=event;
        head=event;
    }

    public synchronized void enqueue(RvQEvent event) throws RvException {
        if (count<size)
            addToQueue(event);
        else if (!overflow) {
            overflow=true;
            throw new RvException("Event Buffer Overflow", 20);
        }
    }

    public synchronized void waitEnqueue(RvQEvent event) throws InterruptedException {
        while (count >= size)
            wait();
        addToQueue(event);
    }

    public synchronized RvQEvent nextEvent() {
        RvQEvent event = tail;
        if (event != null) {
            tail=event.next;
            if (tail==null)
                head=null;
            // Going from full to one free slot wakes waitEnqueue callers and re-arms the overflow
            // exception.
            if (count--==size) {
                notifyAll();
                overflow=false;
            }
        }
        return event;
    }

    public synchronized RvQEvent waitEvent() throws InterruptedException {
        while (tail==null) {
            wait();
        }
        return nextEvent();
    }
}
