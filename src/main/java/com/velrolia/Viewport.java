/*
 * Holds a view orientation as pan, tilt, rotate and wide values and computes differences between
 * two views. calculatePan, calculateTilt, calculateWide and calculateY return this view's value
 * minus the other's. calculateX and calculateRotate take the other view's pan minus this one's.
 * Pan differences, and the tilt differences inside calculateX, calculateY and calculateRotate, are
 * wrapped into -180 to 180 before any scaling.
 */
package com.velrolia;

public class Viewport 
{
	private static final String tag = "Viewport";
	private float Pan;
	private float Tilt;
	private float Rotate;
	private float Wide;
	
	/**
	 * Copies the source's four values through its getters into the new object.
	 */
	public Viewport(Viewport srcVP)
	{
		Pan = srcVP.getPan();
		Tilt = srcVP.getTilt();
		Rotate = srcVP.getRotate();
		Wide = srcVP.getWide();
	}
	
	public Viewport()
	{
		Pan = 0;
		Tilt = 0;
		Rotate = 0;
		Wide = 0;
	}
	
	public Viewport(float P, float T, float R, float W)
	{
		Pan = P;
		Tilt = T;
		Rotate = R;
		Wide = W;
	}
	
	public void setPan(float P)
	{
		Pan = P;
	}
	
	public void setTilt(float T)
	{
		Tilt = T;
	}
	
	public void setRotate(float R)
	{
		Rotate = R;
	}
	
    public void setWide(float W)
    {
        Wide = W;
    }
	
	public float getPan()
	{
		return Pan;
	}
	
	public float getTilt()
	{
		return Tilt;
	}
	
	public float getRotate()
	{
		return Rotate;
	}
	
	public float getWide()
	{
		return Wide;
	}
	
	/**
	 * Wraps the difference once, so with this pan at 170 and the source at -170, the raw 340
	 * becomes -20.
	 */
	public float calculatePan(Viewport srcVP)
	{
		float diffPan = Pan - srcVP.getPan();
		
	    if (diffPan < -180f){
            diffPan += 360f;
        }else if(diffPan > 180f){
            diffPan -= 360f;
        }
	    return diffPan;
	}
	
	/**
	 * Returned unwrapped, unlike the tilt difference in calculateY.
	 */
	public float calculateTilt(Viewport srcVP)
    {
        float diffTilt = Tilt - srcVP.getTilt();
        
        return diffTilt;
    }
	
	public float calculateWide(Viewport srcVP)
    {
        float diffWide = Wide - srcVP.getWide();
        
        return diffWide;
    }
	
	public void calculateAngle(Viewport srcVP)
	{
		float diffPan = Pan - srcVP.getPan();
		float diffTilt = Tilt - srcVP.getTilt();
		float diffRotate = Rotate - srcVP.getRotate();
		float diffWide = Wide - srcVP.getWide();
	}
	
	public float calculateX(Viewport srcVP)
	{
	    float differenceX;
        float destPAN = Pan;
        float srcPAN = srcVP.getPan();

        // When one pan is below -90 and the other above 90, the lower one is raised by 360 so both
        // sit on the same side of the ±180 seam.
        if(destPAN < -90f && srcPAN > 90f){
            destPAN += 360f;
        }else if(srcPAN < -90f && destPAN > 90f){
            srcPAN += 360f;
        }

	    differenceX = srcPAN - destPAN;
		
        if(differenceX > 180f){
            differenceX -= 360f;
        }else if(differenceX < -180f){
            differenceX += 360f;
        }
        
        float diffTilt = Tilt - srcVP.getTilt();
        if(diffTilt > 180f){
            diffTilt -= 360f;
        }else if(diffTilt < -180f){
            diffTilt += 360f;
        }

        // With the source pan at 170 and this pan at -170, this pan becomes 190 and the difference
        // 170 - 190 is -20; with equal tilts, cos 0 is 1, giving -20 * 15.22 = -304.4.
        differenceX = (float) (differenceX * Math.cos(Math.toRadians(diffTilt)) * 15.22f);

		return differenceX;
	}
	
	public float calculateY(Viewport srcVP)
	{
	    float differenceY;
	    
	    differenceY = Tilt - srcVP.getTilt();
	    
	    if(differenceY > 180f){
            differenceY -= 360f;
        }else if(differenceY < -180f){
            differenceY += 360f;
        }
	    
	    // A tilt difference of 10 returns about 126.83; a difference of 190 first wraps to -170.
	    differenceY *= 12.683333f; 
	    
		return differenceY;
	}
	
	public float calculateRotate(Viewport srcVP)
	{
		float differenceX;
		float destPAN = Pan;
		float srcPAN = srcVP.getPan();

        if(destPAN < -90f && srcPAN > 90f){
            destPAN += 360f;
        }else if(srcPAN < -90f && destPAN > 90f){
            srcPAN += 360f;
        }

		differenceX = srcPAN - destPAN;

        if(differenceX > 180f){
            differenceX -= 360f;
        }else if(differenceX < -180f){
            differenceX += 360f;
        }
        
        float diffTilt = Tilt - srcVP.getTilt();
        if(diffTilt > 180f){
            diffTilt -= 360f;
        }else if(diffTilt < -180f){
            diffTilt += 360f;
        }
        
        // Scaled by the sine of the tilt difference rather than the cosine, so equal tilts give 0
        // whatever the pan difference.
        differenceX *= Math.sin(Math.toRadians(diffTilt));

		return differenceX;
	}
	
	public boolean equals(Viewport srcVP)
	{
		// Exact float comparison of all four fields, with no tolerance.
		if(Pan == srcVP.Pan 
		&& Tilt == srcVP.Tilt
		&& Rotate == srcVP.Rotate
		&& Wide == srcVP.Wide)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
