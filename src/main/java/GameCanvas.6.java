import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

public final class GameCanvas 
extends FullCanvas
implements Runnable
{
	private static TOY_BOX midlet;
	private int mode;
	private int cameraX;
	private boolean lowHealth;
	private int frame = 0;
	private int tick;
	private int killCount;
	private int spawnCount2;
	private int freeSlot;
	private int current;
	private int energy;
	private int lastPattern;
	private int bossHealth;
	private int anchorX;
	private int[] cellValues = new int[20];
	private int[] offsetX = new int[20];
	private int[] offsetY2 = new int[20];
	private int[] angles = new int[20];
	private int[] partFrame = new int[20];
	private int[] modes = new int[20];
	private byte[] active = new byte[180];
	private int[] entityOwner = new int[180];
	private int[] dying = new int[180];
	private int[] spriteX = new int[180];
	private int[] spriteY = new int[180];
	private int[] entitySprite = new int[180];
	private int[] spriteKind = new int[180];
	private byte[] entityWidth = new byte[180];
	private byte[] entityHeight = new byte[180];
	private int[] state = new int[180];
	private int[] spriteSpeed = new int[180];
	private int[] angle = new int[180];
	private int[] angle2 = new int[180];
	private int[] entityAngle = new int[180];
	private int[] entityPhase = new int[180];
	private int[] animTimer = new int[180];
	private int[] age = new int[180];
	private Random random = new Random();
	private int spawnFlag;

	// Boss update: death explosion while dying, otherwise part setup and attack patterns
	private final void updateSprite2() {
		int i			=		current;
		releaseTarget();
		final int o	=		i;
		// A health of zero runs the death sequence. It always returns early, so bullet and target
		// collisions and bossHealth are skipped while dying.
		if ((dying[i] == 0)) {
			{
				if (energy < 200)
					energy += 50;
			}
			{
				if (age[o] == 0)
				{
					
					stopSound();
					spawnFlag = 0;
					anchorX = spawnFlag;
					
				}
				entitySprite[o] = 136;

				// 65535 means allocation failed, and freeSlot is then left untouched.
				// nextInt()%1000 can be negative, so each debris offset is within ±999.
				if ((age[o] < 28 && allocObject( (byte)0,(byte)4)!=65535))
				{
					{
						spriteX[freeSlot] = spriteX[o] + random.nextInt()%1000;
						spriteY[freeSlot] = spriteY[o] + random.nextInt()%1000;
						state[freeSlot]  = age[o]&1;
						spriteSpeed[freeSlot] = 4;
						entitySprite[freeSlot]  = 106;
						
					}
				}
				if (age[o] > 12)
				{
					spriteX[o] -=200;
					// The fall speeds up each frame after 12. At age 20 the drop is 40*8 = 320 per
					// frame.
					spriteY[o] += 40*(age[o]-12);
				}

				// Ages 0..32 make 33 frames, and then the slot is released.
				if ((age[o] == 32))
				{
					spawnCount2=0;
					
						{
							active[o] =0;
							entitySprite[o]=0;
						}
					
					
					
					return;
				}

				age[o]++;
				return;
			}
		}
		spriteKind[o] = 1;
		switch (state[o]) {
			case 0:
				{
				{
					// Each part gets health 300, its owner's slot in animTimer and the owner's
					// entityOwner in age. cellValues[k] records the slot so the part tables at
					// index k follow it.
					if (allocObjectNear((byte) 8,(byte) 0x1a) != 65535)
					{
						dying[freeSlot]=300;
						angle[freeSlot]=135;
						angle2[freeSlot]=0;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=0;
						animTimer[freeSlot] = current;
						age[freeSlot] = entityOwner[current];
						entitySprite[freeSlot]=135;
						entityWidth[freeSlot]=120;
						entityHeight[freeSlot]=100;
					}

					cellValues[0] = freeSlot;
					angles[0] = 0;
					partFrame[0] = 21;
					offsetX[0] = 0;
					offsetY2[0] = -1000;
					modes[0] = 0;
				}
				
				{ {
					if (allocObjectNear((byte) 8,(byte) 0x1a) != 65535)
					{
						dying[freeSlot]=300;
						angle[freeSlot]=141;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=1;
						animTimer[freeSlot] = current;
						age[freeSlot] = entityOwner[current];
						spriteKind[freeSlot]=2;
						entitySprite[freeSlot]=141;
						entityWidth[freeSlot]=45;
						entityHeight[freeSlot]=45;
					}

					cellValues[1] = freeSlot;
					angles[1] = 64;
					partFrame[1] = 5;
					offsetX[1] = 500;
					offsetY2[1] = -750;
					modes[1] = 0;
				}
				{
					if (allocObjectNear((byte) 8,(byte) 0x1a) != 65535)
					{
						dying[freeSlot]=300;
						angle[freeSlot]=141;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=2;
						animTimer[freeSlot] = current;
						age[freeSlot] = entityOwner[current];
						spriteKind[freeSlot]=1;
						angle[freeSlot]=141;
						entityWidth[freeSlot]=45;
						entityHeight[freeSlot]=45;
					}

					cellValues[2] = freeSlot;
					angles[2] = 64;
					partFrame[2] = 5;
					offsetX[2] = -500;
					offsetY2[2] = -750;
					modes[2] = 0;
				}
				{  {
					if (allocObjectNear((byte) 8,(byte) 0x1a) != 65535)
					{
						dying[freeSlot]=300;
						angle[freeSlot]=141;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=3;
						animTimer[freeSlot] = current;
						age[freeSlot] = entityOwner[current];
						spriteKind[freeSlot]=1;
						entitySprite[freeSlot]=143;
						entityWidth[freeSlot]=45;
						entityHeight[freeSlot]=45;
					}

					cellValues[3] = freeSlot;
					angles[3] = 96;
					partFrame[3] = 5;
					offsetX[3] = -500;
					offsetY2[3] = 800;
					modes[3] = 0;
				}
				{  {
					if (allocObjectNear((byte) 8,(byte) 0x1a) != 65535)
					{
						dying[freeSlot]=300;
						angle[freeSlot]=141;
						entityAngle[freeSlot]=255;
						entityPhase[freeSlot]=4;
						animTimer[freeSlot] = current;
						age[freeSlot] = entityOwner[current];
						spriteKind[freeSlot]=2;
						entitySprite[freeSlot]=143;
					}

					cellValues[4] = freeSlot;
					angles[4] = 96;
					partFrame[4] = 5;
					offsetX[4] = 500;
					offsetY2[4] = 900;
					modes[4] = 0;
				}
				
				
				
					// Setup runs once. The state moves on and the frame counter restarts for the
					// next state.
					state[i]++;
					spriteSpeed[i] = 0;
				break;
			}
			}
			}
			}
			case 1:
				{
					// The entry slide moves left by energy (at most 200) per frame until X drops
					// under 2000.
					spriteX[i] -= energy;
					if (spriteX[i] < 2000)
					{
						state[i] ++;
					}
				}
				break;
			case 2:
			{				if (spriteSpeed[i] < 4)
								energy -= 50;
							
							// Energy falls by 50 on each of the first 4 frames, from 200 to 0.
							angles[3] -= 4;
							angles[3] &= 127;
							
							angles[4] -= 4;
							angles[4] &= 127;
							// The + binds tighter than &, so this reads sinTable[(angles[3]+32) &
							// 127]. Entering with angles[3] at 96 gives index 0, so the body
							// starts at Y 3400.
							spriteY[i] = 3400+sinTable[angles[3]+32 & 127] * partFrame[3] * 2;
							
							
							spriteSpeed[i]++;
							
							// angles[4] starts at 96 and loses 4 per frame, so this settles after
							// 8 frames.
							if(angles[4]<=64){
								angles[3] =64;
								angles[4] =64;
								state[i]++;
								spriteSpeed[i] = 0;
								// The result is 0..2: 0 walks left, 2 walks right, 1 stands. A
								// step that would go past 2000 on the left or 5000 on the right
								// becomes a stand.
								angle[i] = Math.abs(random.nextInt()%3);
								if(angle[i]==0 &&spriteX[i]<2000) angle[i]=1;
								if(angle[i]==2 &&spriteX[i]>5000) angle[i]=1;
							}
				
			
			
			
							break;
			}
			
			case 3:
			case 6:
			{
				// State 3 walks in the chosen direction at 30 per frame. State 6 is the retreat
				// after a charge, at 100 per frame to the right.
				if(state[i] == 3)
				{
					if(angle[i]==0)spriteX[i]-=30;
					if(angle[i]==2)spriteX[i]+=30;
				}
				else spriteX[i]+=100;
				if (energy < 200)
							energy += 50;
				if( spriteX[i]>1500)
				modes[0]=1;
				else modes[0]=0;
			
				if (spriteSpeed[i] >= 4 && spriteSpeed[i] < 12)
				{
					partFrame[3] = 4;
					partFrame[4] = 5;
	
					angles[3] -= 5;
					angles[3] &= 127;
					
					angles[4] += 5;
					angles[4] &= 127;
					
					angles[1] -= 4;
					angles[1] &= 127;
					
					angles[2] += 4;
					angles[2] &= 127;
	
				}
				else {
					partFrame[3] = 5;
					partFrame[4] = 4;

					angles[3] += 5;
					angles[3] &= 127;
	
					angles[4] -= 5;
					angles[4] &= 127;
					
					angles[1] += 4;
					angles[1] &= 127;
	
					angles[2] -= 4;
					angles[2] &= 127;
					
				} {
					spriteSpeed[i]++;
					// The walk cycle is 16 frames. Frames 4..11 swing the limbs one way and the
					// rest swing them back.
					spriteSpeed[i] = spriteSpeed[i] % 16;
					
					
					// There are four frames up and four down, so the body bob nets to zero over
					// each cycle.
					if(spriteSpeed[i] == 5 || spriteSpeed[i] == 6||spriteSpeed[i] == 13||spriteSpeed[i] == 14)
					{
						spriteY[i] -= 50;
					}else
					if(spriteSpeed[i] ==7 || spriteSpeed[i]==8||spriteSpeed[i]==15||spriteSpeed[i]==0) {
						spriteY[i] += 50;
					}
					// Each head frame is held for 2 ticks, giving 21, 22, 21, 20 across 8 ticks.
					if((tick%8)/2 ==0) partFrame[0] = 21;
					if((tick%8)/2 ==1) partFrame[0] = 22;
					if((tick%8)/2 ==2) partFrame[0] = 21;
					if((tick%8)/2 ==3) partFrame[0] = 20;
					
					
					if(spriteSpeed[i]==0){
						modes[0]=0;
						
						// pick the next attack pattern, trying to avoid repeating the last one
						int att = random.nextInt()%4;
						// nextInt()%4 yields -3..3 with 0 about twice as likely as each other
						// value, so att is 0..6. Values 0, 1 and 2 each come about 1/8 of the time
						// and start attacks; 3..6 (about 5/8) keep walking.
						att = att+3;
						// lastPattern holds att+1, so 0 means no pattern yet. There is only one
						// reroll, so a repeat can still happen.
						if(lastPattern!=0 && lastPattern-1 == att)	
						att = random.nextInt()%4+3;
						lastPattern = att+1;

						

						spriteSpeed[i] = 0;
						entityAngle[i] = 0;
						if(spriteX[i]<1500)
						{
							angle[i]=2;
							// This break leaves the outer switch. Near the left edge the boss only
							// turns to walk right, and no attack is chosen this cycle.
							break;
						}
						switch(att)
						{
							case 0:
							state[i] = 4;
							
							break;
							case 1:
							state[i] = 5;
							break;
							case 2:
							state[i] = 7;
							
							break;
							default:
							state[i] = 3;
							angle[i] = Math.abs(random.nextInt()%3);
							if(angle[i]==0 &&spriteX[i]<2000) angle[i]=1;
							if(angle[i]==2 &&spriteX[i]>5000) angle[i]=1;
							break;
						}
					}
				}
				
			
			
			}
				break;
				
			case 4:
				{
						if(spriteSpeed[i] < 4)	
									energy -= 50;
						
						if(spriteSpeed[i] > 3 ){
						angles[1] += 8;
						angles[1] &= 127;		
						angles[2] -= 8;
						angles[2] &= 127;
						}
						
						modes[1] = 0;
						modes[2] =0;
						
						// While health is above 200 the arms stay in mode 3. Lower health makes
						// them pulse on even frames only.
						if(spriteSpeed[i] >= 4){
						if(dying[i]> 200)
						{
							modes[1] = 3;
							modes[2] =3;
						}
						else if(spriteSpeed[i]%2 == 0)
									{
										modes[1] = 1;
										modes[2] =1;
									}
	
						
									}
						
						if((tick%8)/2 ==1) partFrame[0] = 22;
						if((tick%8)/2 ==0) partFrame[0] = 21;
						if((tick%8)/2 ==2) partFrame[0] = 21;
						if((tick%8)/2 ==3) partFrame[0] = 20;
						spriteSpeed[i]++;
						
						{
							// After 36 frames the boss goes back to walking with a fresh
							// direction.
							if(spriteSpeed[i] == 36)
							{
								modes[1]=0;
								modes[2]=0;
								state[i]=3;
								spriteSpeed[i]=0;
								angle[i] = Math.abs(random.nextInt()%3);
								if(angle[i]==0 &&spriteX[i]<2000) angle[i]=1;
								if(angle[i]==2 &&spriteX[i]>5000) angle[i]=1;
							}
						}
						
									
						
	
	
					}
			
			
			break;
		case 5:
	
	
	
	
			{
				// The charge covers 16 frames at 320 each, about 5120 to the left, before the
				// retreat.
				spriteX[i] -= 320;
	
				if (energy > 0)
				energy -= 50;
				else energy = 0;
	
	
	
	
				// The leg phases are mirrored against the walking states.
				if (spriteSpeed[i] >= 4 && spriteSpeed[i] < 12)
				{
					partFrame[3] = 5;
					partFrame[4] = 4;
	
					angles[3] -= 5;
					angles[3] &= 127;
					
					angles[4] += 5;
					angles[4] &= 127;
					
					angles[1] -= 4;
					angles[1] &= 127;
					
					angles[2] += 4;
					angles[2] &= 127;
	
				}
				else {
					partFrame[3] = 4;
					partFrame[4] = 5;
	
					angles[3] += 5;
					angles[3] &= 127;
	
					angles[4] -= 5;
					angles[4] &= 127;
					
					angles[1] += 4;
					angles[1] &= 127;
	
					angles[2] -= 4;
					angles[2] &= 127;
				}
	
				
				{
					
					spriteSpeed[i]++;
					spriteSpeed[i] = spriteSpeed[i] % 16;
					
					if(spriteSpeed[i] ==5 || spriteSpeed[i] == 6||spriteSpeed[i] ==13||spriteSpeed[i] == 14)
					{
						spriteY[i] -= 50;
					}else
					if(spriteSpeed[i] ==7 || spriteSpeed[i]==8||spriteSpeed[i]==15||spriteSpeed[i]==0) {
						spriteY[i] += 50;
					}
					if((tick%8)/2 ==0) partFrame[0] = 21;
					if((tick%8)/2 ==1) partFrame[0] = 22;
					if((tick%8)/2 ==2) partFrame[0] = 21;
					if((tick%8)/2 ==3) partFrame[0] = 20;
	
					
					
				}
	
				// The counter wraps to 0 after 16 frames, and that ends the charge.
				if (spriteSpeed[i] == 0)
				{
					state[i] = 6;
					angle[i] = 2;
					
					
				}
				break;
			}
			case 7:
			{
				if(spriteSpeed[i] < 4)	
					energy -= 50;
				
					if ((spriteSpeed[i] > 4 && spriteSpeed[i] <= 8))
								{
									angles[1] += 8;
									angles[1] &= 127;		
									angles[2] += 8;
									angles[2] &= 127;
								}
								if ((spriteSpeed[i] > 8 && spriteSpeed[i] <= 11) || (spriteSpeed[i] > 19 && spriteSpeed[i] <= 25)   || (spriteSpeed[i] > 33 && spriteSpeed[i] <= 36) )
								{
									angles[1] -= 8;
									angles[1] &= 127;		
									angles[2] += 8;
									angles[2] &= 127;
								}
								if ((spriteSpeed[i] > 12 && spriteSpeed[i] <= 18) || (spriteSpeed[i] > 26 && spriteSpeed[i] <= 32))
								{
									angles[1] += 8;
									angles[1] &= 127;		
									angles[2] -= 8;
									angles[2] &= 127;
								}
								if ((spriteSpeed[i] > 38 && spriteSpeed[i] <= 42))
								{
									angles[1] -= 8;
									angles[1] &= 127;		
									angles[2] -= 8;
									angles[2] &= 127;
								}
				
				// The arms hold mode 2 for frames 8..38 of the 46-frame attack.
				if((spriteSpeed[i]>=8) && (spriteSpeed[i]<=38)){
				modes[1] = 2;
				modes[2] = 2;
				}else								{
					modes[1] = 0;
					modes[2] = 0;
				}
				
				
			
				
				if((tick%8)/2 ==0) partFrame[0] = 21;
				if((tick%8)/2 ==1) partFrame[0] = 22;
				if((tick%8)/2 ==2) partFrame[0] = 21;
				if((tick%8)/2 ==3) partFrame[0] = 20;
				
				{
					{
						spriteSpeed[i]++;
						
						if(spriteSpeed[i] == 46)
						{
							modes[1]=0;
							modes[2]=0;
							state[i]=3;
							spriteSpeed[i]=0;
							angle[i] = Math.abs(random.nextInt()%3);
							if(angle[i]==0 &&spriteX[i]<2000) angle[i]=1;
							if(angle[i]==2 &&spriteX[i]>5000) angle[i]=1;
						}
					}
	
				}
			
			}
			
			
			
				
				
			break;
			
							default:
								break;
						}


				// The sprite is reset every frame, whichever state ran above.
				entitySprite[o]=136;
				collideBullets(3000);
				collideTarget(3000);
				bossHealth = dying[o];

				}

	// Sets limb angles and body bob for the current step of the 16-frame walk cycle
	private final void  applyPose(int align)
	{
		int part;
		// Only the listed angles are written for each frame, and all others keep their values from
		// earlier frames. The Y offsets for frames 0..7 are 0, +100, +200, +200, -100, -100, -200,
		// -100, which sum to zero, and frames 8..15 repeat them. Values outside 0..15 change
		// nothing.
		switch (spriteSpeed[current])
		{
			case 0:
				// align shifts angles[12], and angles[16] is derived from that shifted value.
				part = 64 + align;
				angles[12] = part;
				angles[13] = -24;
				angles[16] = part -4;
				angles[6] = 64;
				angles[9] = 64;
				return;
			case 1:
				part = 69+align;
				angles[12] = part;
				angles[13] = -20;
				angles[16] = part - 14;
				angles[6] = 60;
				angles[9] = 68;
				angles[10] = 4;
				spriteY[current] +=100;
				return;
			case 2:
				part = 74+align;
				angles[12] = part;
				angles[13] = -12;
				angles[16] = part - 24;
				angles[17] = -2;
				angles[6] = 56;
				angles[9] = 72;
				angles[10] = 8;
				spriteY[current] +=200;
				// partFrame[5] steps 21, 22, 21, 20 over each half cycle.
				partFrame[5] = 21;
				return;
			case 3:
				part = 79+align;
				angles[12] = part;
				angles[13] = -6;
				angles[16] = part - 34;
				angles[17] = -6;
				angles[10] = 16;
				spriteY[current] +=200;
				partFrame[5] = 22;
				return;
			case 4:
				part = 77+align;
				angles[12] = part;
				angles[13] = 0;
				angles[16] = part - 35;
				angles[17] = -14;
				angles[10] = 12;
				spriteY[current] -=100;
				return;
			case 5:
				part = 72+align;
				angles[12] = part;
				angles[16] = part - 23;
				angles[17] = -20;
				angles[10] = 8;
				spriteY[current] -=100;
				partFrame[5] = 21;
				return;
			case 6:
				part = 68+align;
				angles[12] = part;
				angles[16] = part - 14;
				angles[17] = -24;
				angles[6] = 60;
				angles[9] = 68;
				angles[10] = 4;
				spriteY[current] -=200;
				return;
			case 7:
				part = 64+align;
				angles[12] = part;
				angles[16] = part - 5;
				angles[17] = -26;
				angles[10] = 0;
				spriteY[current] -=100;
				partFrame[5] = 20;
				return;
			case 8:
				part = 60+align;
				angles[12] = part;
				angles[16] = part + 4;
				angles[17] = -24;
				angles[6] = 64;
				angles[9] = 64;
				return;
			case 9:
				part = 55+align;
				angles[12] = part;
				angles[16] = part + 14;
				angles[17] = -20;
				angles[6] = 68;
				angles[9] = 60;
				angles[7] = 4;
				spriteY[current] +=100;
				return;
			case 10:
				part = 50+align;
				angles[12] = part;
				angles[13] = -2;
				angles[16] = part + 24;
				angles[17] = -12;
				angles[6] = 72;
				angles[9] = 56;
				angles[7] = 8;
				spriteY[current] +=200;
				partFrame[5] = 21;
				return;
			case 11:
				part = 45+align;
				angles[12] = part;
				angles[13] = -6;
				angles[16] = part + 34;
				angles[17] = -6;
				angles[7] = 16;
				spriteY[current] +=200;
				partFrame[5] = 22;
				return;
			case 12:
				part = 42+align;
				angles[12] = part;
				angles[13] = -14;
				angles[16] = part + 35;
				angles[17] = 0;
				angles[7] = 12;
				spriteY[current] -=100;
				return;
			case 13:
				part = 49+align;
				angles[12] = part;
				angles[13] = -20;
				angles[16] = part + 23;
				spriteY[current] -=100;
				angles[7] = 8;
				partFrame[5] = 21;
				return;
			case 14:
				part = 54+align;
				angles[12] = part;
				angles[13] = -24;
				angles[16] = part + 14;
				angles[6] = 68;
				angles[9] = 60;
				angles[7] = 4;
				spriteY[current] -=200;
				return;
			case 15:
				part = 59+align;
				angles[12] = part;
				angles[13] = -26;
				angles[16] = part + 5;
				angles[7] = 0;
				spriteY[current] -=100;
				partFrame[5] = 20;
			// Case 15 has no return and falls into default's break, with the same effect.
			default:
				break;
		}
	}
}
