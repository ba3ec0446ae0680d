package com.gardaria.jloox.layout.routingalgo;
import java.util.Stack;

public class LinkOptimizer
{
	/**
	 * Static, so turning this on affects every instance.
	 */
	static boolean algoDebug2 = false;
	static DebugPrintStream debugStream = new DebugPrintStream();

	private int _linkSpacing;

	/*
		Direction: pending directions, popped in pairs by followObstacle
	*/

	private Stack _direction = new Stack()
	{
	};

	/**
	 * Read as two points {x, y, x, y}. The type-2 branches read it before overwriting it, so it
	 * has to hold the edge recorded by the previous call.
	 */
	private double[] _lastObstacleEdge = new double[4];

	private boolean tryAgain = false;

	/**
	 * Starts true, so the first non-type-2 hit takes the corner picked by the first test in its
	 * case.
	 */
	private boolean _lastHit = true;

	// Follow the obstacle
	private void followObstacle(double x0, double y0, Hit hit)
	{
		// This check comes before any pop, so an early return here leaves the pending directions
		// on the stack for a later call.
		if (checkIfOutOfThePot(x0,y0))
		{
			if (algoDebug2) debugStream.println("out of the pot ");
			return ;
		}

		double xu = 0, yu=0;
		Object huo = null;
		int xha = -1,xhd = -1,yha = -1,yhd = -1;
		// x1 and y1 are the first endpoint of the hit edge. They are used only to choose which end
		// to go around.
		double x1 = hit._hitObstacle._startAndEnd[0];
		double y1 = hit._hitObstacle._startAndEnd[1];
		// Pops w before w2, so the caller must push the second direction first. Fewer than two
		// entries throws EmptyStackException, and a non-Integer entry throws ClassCastException.
		// Both values are popped before the switch, so even an unhandled pair is used up.
		int w = ((Integer)_direction.pop()).intValue();
		int w2 = ((Integer)_direction.pop()).intValue();

		if (algoDebug2) debugStream.println(new StringBuffer().append("follow ").append(w).append(" ").append(w2).toString());

		switch (w)
		{
			case 1:
				switch (w2)
				{
					case 2:
						// Any hit type but 2 routes around the corners of the hit obstacle itself.
						// Type 2 falls to the branch below, which works from the last recorded
						// obstacle edge instead.
						if (hit._hitType != 2)
						{
							
							// On a hit that is not type 2, the flag always ends up true. The
							// type-2 branch always leaves it false. Its value on entry picks which
							// corner, and so which side, is used.
							if (_lastHit)
							{
								// _startAndEnd is read as {x, y, x, y}. Example: edge
								// (10,0)-(50,0), hit._x 30, spacing 5. The test 30>=10 picks index
								// 0, so xu is 10-5=5. The branch below uses <= instead, picks
								// index 2 and gives 50+5=55. A hit exactly at x1 picks index 0 in
								// both branches.
								xha = (hit._x>=x1)?0:2;
								xhd = xha+1;
								yha = (xha==0)?2:0;
								yhd = yha+1;
										
								xu = hit._hitObstacle._startAndEnd[xha]-_linkSpacing;
								yu = y0;
								// The chosen corner (xha, xhd) is passed as the second point and
								// the opposite corner as the first.
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
								);
										
								// The fifth argument is always w. Direction and offset pair the
								// same way in every branch: 4 with +spacing in x, 2 with -spacing
								// in x, 1 with +spacing in y, 3 with -spacing in y. Keep that
								// pairing when editing any case.
								proposeEdge(x0,y0,xu,yu,1,4,_linkSpacing,0.0);
								return ;
							}
							
							_lastHit = true;
							xha = (hit._x<=x1)?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;
							yhd = yha+1;
										
							xu = hit._hitObstacle._startAndEnd[xha]+_linkSpacing;
							yu = y0;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
							);
										
							proposeEdge(x0,y0,xu,yu,1,2,-_linkSpacing,0.0);
							return ;
						}
						else if (hit._hitType != 1)
						{
							// Indices 1 and 3 are the two y values of the last edge. The point
							// with the smaller y, or the first point on a tie, is passed first to
							// findOtherEndPoint. Case 3 uses >= here.
							xha = (_lastObstacleEdge[1]<=_lastObstacleEdge[3])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								// The target x comes from the returned point while y stays y0, so
								// this move is purely horizontal.
								proposeEdge(x0,y0,au[0]+_linkSpacing,y0,1,2,-_linkSpacing,0.0);
							}
							else
							{
								proposeEdge(x0,y0,au[0]-_linkSpacing,y0,1,4,_linkSpacing,0.0);
							}

							return ;
						}
						break;
					case 4:
						if (hit._hitType != 2)
						{
							
							if (_lastHit)
							{
								xha = (hit._x<=x1)?0:2;
								xhd = xha+1;
								yha = (xha==0)?2:0;
								yhd = yha+1;
										
								xu = hit._hitObstacle._startAndEnd[xha]+_linkSpacing;
								yu = y0;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
								);
										
								proposeEdge(x0,y0,xu,yu,1,2,-_linkSpacing,0.0);
								return ;
							}
							
							_lastHit = true;
							xha = (hit._x>=x1)?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;
							yhd = yha+1;
										
							xu = hit._hitObstacle._startAndEnd[xha]-_linkSpacing;
							yu = y0;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
							);
										
							proposeEdge(x0,y0,xu,yu,1,4,_linkSpacing,0.0);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[1]<=_lastObstacleEdge[3])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								proposeEdge(x0,y0,au[0]-_linkSpacing,y0,1,4,_linkSpacing,0.0);
							}
							else
							{
								proposeEdge(x0,y0,au[0]+_linkSpacing,y0,1,2,-_linkSpacing,0.0);
							}

							return ;
						}
						break;
					default:
					{
						// Only perpendicular pairs are handled. A parallel or unknown second
						// direction ends here, with both values already popped.
						tryAgain(new StringBuffer().append("Undefined handle ").append(w).append(" ").append(w2).toString());
						return ;
					}
				}
				break;

			case 2:
				switch (w2)
				{
					case 1:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								// This is the vertical counterpart: yha is a y index (1 or 3) and
								// yhd = yha-1 is the x of the same corner. Example: edge
								// (0,20)-(0,80), hit._y 50, spacing 5. The test 50<=20 fails, so
								// yha=3 and yu=80+5=85.
								yha = (hit._y<=y1)?1:3;
								yhd = yha-1;
								xha = (yhd==0)?2:0;
								xhd = xha+1;

								xu = x0;
								yu = hit._hitObstacle._startAndEnd[yha]+_linkSpacing;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
									hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
								);
							
								proposeEdge(x0,y0,xu,yu,2,3,0.0,-_linkSpacing);
								return ;
							}
							
							_lastHit = true;
							yha = (hit._y>=y1)?1:3;							
							yhd = yha-1;
							xha = (yhd==0)?2:0;
							xhd = xha+1;

							xu = x0;
							yu = hit._hitObstacle._startAndEnd[yha]-_linkSpacing;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
								hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
							);
							
							proposeEdge(x0,y0,xu,yu,2,1,0.0,_linkSpacing);
							return ;
						}
						else if (hit._hitType != 1)
						{
							// Indices 0 and 2 are the two x values, so the point with the larger
							// x, or the first on a tie, is passed first. Case 4 uses <= here.
							xha = (_lastObstacleEdge[0]>=_lastObstacleEdge[2])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								xu = x0;
								// The target y comes from the returned point while x stays x0, so
								// this move is purely vertical.
								yu = au[1]-_linkSpacing;
								proposeEdge(x0,y0,xu,yu,2,1,0.0,_linkSpacing);
							}
							else
							{
								xu = x0;
								yu = au[1]+_linkSpacing;
								proposeEdge(x0,y0,xu,yu,2,3,0.0,-_linkSpacing);
							}

							return ;
						}
						break;
					case 3:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								yha = (hit._y>=y1)?1:3;
								yhd = yha-1;
								xha = (yhd==0)?2:0;
								xhd = xha+1;

								xu = x0;
								yu = hit._hitObstacle._startAndEnd[yha]-_linkSpacing;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
									hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
								);

								proposeEdge(x0,y0,xu,yu,2,1,0.0,_linkSpacing);
								return ;
							}
							
							_lastHit = true;
							yha = (hit._y<=y1)?1:3;
							yhd = yha-1;
							xha = (yhd==0)?2:0;
							xhd = xha+1;

							xu = x0;
							yu = hit._hitObstacle._startAndEnd[yha]+_linkSpacing;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
								hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
							);

							proposeEdge(x0,y0,xu,yu,2,3,0.0,-_linkSpacing);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[0]>=_lastObstacleEdge[2])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								xu = x0;
								yu = au[1]+_linkSpacing;
								proposeEdge(x0,y0,xu,yu,2,3,0.0,-_linkSpacing);
							}
							else
							{
								xu = x0;
								yu = au[1]-_linkSpacing;
								proposeEdge(x0,y0,xu,yu,2,1,0.0,_linkSpacing);
							}

							return ;
						}
						break;
					default:
					{
						tryAgain(new StringBuffer().append("Undefined handle ").append(w).append(" ").append(w2).toString());
						return ;
					}
				}
				break;

			case 3:
				switch (w2)
				{
					case 2:
						if (hit._hitType != 2)
						{
							
							if (_lastHit)
							{
								xha = (hit._x>=x1)?0:2;
								xhd = xha+1;
								yha = (xha==0)?2:0;
								yhd = yha+1;
										
								xu = hit._hitObstacle._startAndEnd[xha]-_linkSpacing;
								yu = y0;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
								);
										
								proposeEdge(x0,y0,xu,yu,3,4,_linkSpacing,0.0);
								return ;
							}
							
							_lastHit = true;	
							xha = (hit._x<=x1)?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;
							yhd = yha+1;
										
							xu = hit._hitObstacle._startAndEnd[xha]+_linkSpacing;
							yu = y0;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
							);
										
							proposeEdge(x0,y0,xu,yu,3,2,-_linkSpacing,0.0);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[1]>=_lastObstacleEdge[3])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								proposeEdge(x0,y0,au[0]+_linkSpacing,y0,3,2,-_linkSpacing,0.0);
							}
							else
							{
								proposeEdge(x0,y0,au[0]-_linkSpacing,y0,3,4,_linkSpacing,0.0);
							}

							return ;
						}
						break;
					case 4:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								xha = (hit._x<=x1)?0:2;
								xhd = xha+1;
								yha = (xha==0)?2:0;
								yhd = yha+1;
										
								xu = hit._hitObstacle._startAndEnd[xha]+_linkSpacing;
								yu = y0;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
								);
										
								proposeEdge(x0,y0,xu,yu,3,2,-_linkSpacing,0.0);
								return ;
							}
							
							_lastHit = true;
							xha = (hit._x>=x1)?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;
							yhd = yha+1;
										
							xu = hit._hitObstacle._startAndEnd[xha]-_linkSpacing;
							yu = y0;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
							);
										
							proposeEdge(x0,y0,xu,yu,3,4,_linkSpacing,0.0);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[1]>=_lastObstacleEdge[3])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								proposeEdge(x0,y0,au[0]-_linkSpacing,y0,3,4,_linkSpacing,0.0);
							}
							else
							{
								proposeEdge(x0,y0,au[0]+_linkSpacing,y0,3,2,-_linkSpacing,0.0);
							}

							return ;
						}
						break;
					default:
					{
						tryAgain(new StringBuffer().append("Undefined handle ").append(w).append(" ").append(w2).toString());
						return ;
					}
				}
				break;

			case 4:
				switch (w2)
				{
					case 1:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								yha = (hit._y<=y1)?1:3;
								yhd = yha-1;
								xha = (yhd==0)?2:0;
								xhd = xha+1;

								xu = x0;
								yu = hit._hitObstacle._startAndEnd[yha]+_linkSpacing;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
									hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
								);
							
								proposeEdge(x0,y0,xu,yu,4,3,0.0,-_linkSpacing);
								return ;
							}
							
							_lastHit = true;
							yha = (hit._y>=y1)?1:3;
							yhd = yha-1;
							xha = (yhd==0)?2:0;
							xhd = xha+1;

							xu = x0;
							yu = hit._hitObstacle._startAndEnd[yha]-_linkSpacing;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
								hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
							);
							
							proposeEdge(x0,y0,xu,yu,4,1,0.0,_linkSpacing);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[0]<=_lastObstacleEdge[2])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								xu = x0;
								yu = au[1]-_linkSpacing;
								proposeEdge(x0,y0,xu,yu,4,1,0.0,_linkSpacing);
							}
							else
							{
								xu = x0;
								yu = au[1]+_linkSpacing;
								proposeEdge(x0,y0,xu,yu,4,3,0.0,-_linkSpacing);
							}

							return ;
						}
						break;
					case 3:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								yha = (hit._y>=y1)?1:3;
								yhd = yha-1;
								xha = (yhd==0)?2:0;
								xhd = xha+1;

								xu = x0;
								yu = hit._hitObstacle._startAndEnd[yha]-_linkSpacing;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
									hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
								);
							
								proposeEdge(x0,y0,xu,yu,4,1,0.0,_linkSpacing);
								return ;
							}
							
							_lastHit = true;
							yha = (hit._y<=y1)?1:3;
							yhd = yha-1;
							xha = (yhd==0)?2:0;
							xhd = xha+1;

							xu = x0;
							yu = hit._hitObstacle._startAndEnd[yha]+_linkSpacing;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
								hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
							);
							
							proposeEdge(x0,y0,xu,yu,4,3,0.0,-_linkSpacing);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[0]<=_lastObstacleEdge[2])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								xu = x0;
								yu = au[1]+_linkSpacing;
								proposeEdge(x0,y0,xu,yu,4,3,0.0,-_linkSpacing);
							}
							else
							{
								xu = x0;
								yu = au[1]-_linkSpacing;
								proposeEdge(x0,y0,xu,yu,4,1,0.0,_linkSpacing);
							}

							return ;
						}
						break;
					default:
					{
						tryAgain(new StringBuffer().append("Undefined handle ").append(w).append(" ").append(w2).toString());
						return ;
					}
				}
				break;

			default:
				{
					tryAgain(new StringBuffer().append("Undefined handle ").append(w).toString());
					return ;
				}
		}
	}

	// test if a point lies on a horizontal or vertical edge
	private boolean hitOnEdge(double[] hit, Edge edge)
	{
		// The edge is read as {x0, y0, x1, y1} and hit as {x, y}. All tests use exact == on
		// doubles, so a point that is off the line only by rounding does not match.
		double x0 = edge._startAndEnd[0];
		double y0 = edge._startAndEnd[1];
		double x1 = edge._startAndEnd[2];
		double y1 = edge._startAndEnd[3];

		// A zero-length edge takes this branch and matches only its single point.
		if (x0==x1)
		{
			// vertical edge
			double maxY = (y0>=y1)?y0:y1;
			double minY = (y0<y1)?y0:y1;

			// Both endpoints count as on the edge.
			if ((hit[1]>=minY && hit[1]<=maxY) && hit[0]==x0) return true;
			else return false;
		}
		else if (y0==y1)
		{
			// horizontal edge
			double maxX = (x0>=x1)?x0:x1;
			double minX = (x0<x1)?x0:x1;

			// Both endpoints count as on the edge.
			if ((hit[0]>=minX && hit[0]<=maxX) && hit[1]==y0) return true;
			else return false;
		}

		// An edge that is neither vertical nor horizontal never matches.
		return false;
	}
}
