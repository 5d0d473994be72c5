import javax.microedition.lcdui.Graphics;

/**
 * Base class (abstract) for all objects that can be drawn on the GameCanvas, such as
 * actors, HUD components etc.
 */
public abstract class Sprite {
    
    /**
     * position on the screen
     */
    public Rect bounds;
    
    
    /**
     * state of visibility
     */
    public boolean visible;
    
    public boolean dirty;
    
    /**
     * drawing order within the layer (slot 0 is drawn last, on top)
     */
    public byte slot;
    
    /**
     * which index in the layer this sprite holds (public for speed)
     */
    public byte index;
    
    /**
     * which layer this sprite resides in
     */
    public byte layerId;
    
    /**
     * extra flags
     */
    public byte flags;
    
    /**
     * if this sprite should only be drawn if it lies within the viewport
     */
    public boolean clipToViewport;
    
    
    /**
     * Default constructor.
     * 
     * @param origin The bounds of the Sprite
     */
    public Sprite(Rect origin){
        
        if (origin != null)
        {
            // The bounds are a fresh copy, so later moves do not alter the caller's Rect.
            this.bounds = new Rect(origin);
        }
        else
        {
            bounds = null;
        }
        
        this.visible = true;
        this.dirty = true;
    }
    
    
    /**
     * Handles an event sent by the GameCanvas.
     */
    public abstract void handleEvent(byte event);
    
    
    /**
     * Moves the bounds to newX, newY and queues redraws of the old and the new area.
     */
    public void moveTo(int newX, int newY){
        // The old area is queued with z = 30 before moving, so what was underneath is redrawn. The
        // new area is then queued with the sprite's slot.
        this.queueDraw((byte) 30);
        bounds.setPosition(newX, newY);
        this.dirty = true;
        this.queueDraw(slot);
    }
    
    /**
     * Centers the sprite on the screen.
     */
    public final void centerOnScreen()
    {
        queueDraw((byte) 30);
        
        // The sprite is centred in the 240x260 game area. For example, a 100x60 sprite lands at x
        // = 70, y = 100.
        final int x = (240 - bounds.width())>>1;
        final int y = (260 - bounds.height())>>1;
        
        bounds.setPosition(x, y);
        
        dirty = true;
        
        queueDraw(slot);
    }
    
    /**
     * Changes the bounds of the sprite and requests a redraw
     */
    public final void setBoundsCopy(Rect newBounds, boolean keepSize)
    {
    	queueDraw((byte) 30);
        
    	this.bounds.copyFrom(newBounds, keepSize);
    	
    	dirty = true;
    	
    	queueDraw(slot);
    }
    
	public final void setBoundsAndRedraw(Rect newBounds, boolean keepPosition) 
	{
		queueDraw((byte) 30);

		bounds.setFrom(newBounds, keepPosition);

		dirty = true;

		queueDraw(slot);
	}
    
    /**
     * Method for setting the visibility of a sprite. Will redraw if needed.
     */
    public final void setVisible(boolean isVisible){
        // if we aren't visible and we should be, redraw
        if(isVisible && !this.visible){
            this.dirty = true;
            // Becoming visible only sets dirty and requests a paint. No region is added, since a
            // dirty sprite draws its full bounds.
            GameCanvas.needsRepaint = true;
            this.visible = true;
        }
        // if we are visible but we shouldn't be, redraw
        else if(this.visible && !isVisible){
            this.queueDraw((byte) 30);
            this.visible=false;
        }
    }
    
    /**
     * Marks the sprite dirty and adds its bounds to the dirty regions, if it
     * is on screen and, when clipToViewport is set, overlaps the viewport.
     */
    public final void queueDraw(byte z){
        // Off-screen sprites add no region and stay clean. A null viewport must not be handed to
        // overlaps while clipToViewport is set.
        if (bounds.intersects(0, 0, 240, 260)
				&& (!clipToViewport || bounds
						.overlaps(GameCanvas.viewport))) {
        	dirty = true;
            GameCanvas.addRegion(new Rect(bounds), layerId, z);
        }
    }
    
	/**
	 * Records where the sprite now stands.
	 * 
	 * @param newIndex
	 *            its index in the layer or the floating list
	 * @param newLayerId
	 *            its layer, -1 for the floating list
	 */
	public final void setIndexAndLayer(int newIndex, int newLayerId) {
		index = (byte) newIndex;
		layerId = (byte) newLayerId;
		// Every move into a layer or list queues the sprite's area at z = 30 with the new layerId.
		queueDraw((byte) 30);
	}
    
    
    /**
     * abstract draw method
     */
    public abstract void draw(Graphics g, Rect s);
}
