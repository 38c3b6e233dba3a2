import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws every screen (loading, menus, help, play and game over) from its
 * state fields alone. paint changes nothing but the font-height field and initialized.
 */
public final class GameCanvas extends FullCanvas implements Runnable{
	private static TOY_BOX toyBox;
	private int cameraX;
	private int cameraY;
	private int gameMenuItem;
	/**
	 * Index 0 is the soft-key label during play, and index 1 is the one shown in the in-game menu.
	 */
	public String menuLabels[]={"菜单","返回"};
	private boolean paused;

	private Image background= null;


	private int frame = 0;

	private int mode;
	private int tick;
	private int level;
	private int selectedMode;
	private int bonus2;

	private int score;					//分数
	private int endGameTimer;
	private int playerIndex;
	private int energy2;
	private int bulletsInFlight;
	private int bossHealth;
	private int bossMaxHealth;
	private int cursorY; 				//增加游戏效果用
	private int extraLives;

	/**
	 * bonus2 indexes this array, so it must stay 0 or 1.
	 */
	private int[] headerWords = new int[2];
	/**
	 * The sizes are indexed by image number, 0..156, matching images.
	 */
	private int[] imageWidths = new int[157];
	private int[] imageHeights = new int[157];//图片的宽和高
	/**
	 * These parallel arrays share one slot index, 0..179, per entity.
	 */
	private byte[] active = new byte[180];
	private int[] dying = new int[180];
	private int[] spriteX = new int[180];
	private int[] spriteY = new int[180];
	private int[] entitySprite = new int[180];
	private int[] spriteKind = new int[180];
	private int[] state = new int[180];
	private int[] spriteSpeed = new int[180];

	private Image[] images;

	private final int canvasWidth=getWidth();
	private final int canvasHeight =getHeight();
	/**
	 * The game area is a 176×176 square centred on the screen. With 240×320, left is 32, offsetY
	 * 72, centerX 120, bottomY 160, farX 208, bottom 248 and textTop 56.
	 */
	private final int left =canvasWidth/2-88;		//游戏画面所在区域的左上角的横坐标
	private final int offsetY =canvasHeight/2-88;	//游戏画面所在区域的左上角的纵坐标
	private final int centerX =canvasWidth/2;		//游戏画面所在区域的中点横坐标
	private final int bottomY = offsetY +176/2;
	private final int farX = left +176;
	private final int bottom= offsetY +176;
	private final int textTop = offsetY -16;

	private int anchorY;
	private int loadState;             //资源加载状态，1表示资源正在加载
	private int loadProgress; 			//记录资源加载的进度

	private boolean loaded = false;

	private boolean initialized = false;

	/**
	 * paint overwrites this with the height of whichever font it last set. Row spacing throughout
	 * is this value plus 2.
	 */
	public int difficulty;


	/**
	 * The paused screen is white with the background image centred. If no background is set, it
	 * turns black and stops there.
	 */
	public final void paint(Graphics graphics) {
			if (this.paused) {

				graphics.setColor(16777215);
				graphics.fillRect(0, 0, canvasWidth, canvasHeight);

				if (this.background == null) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, canvasWidth, canvasHeight);
					return;
				}

//居中绘制背景图片
				graphics.drawImage(this.background, (canvasWidth - this.background.getWidth()) / 2, (canvasHeight - this.background.getHeight()) / 2, 20);
			} else {
				Font font;
//第一阶段：判断图片资源有没加载完成
				if (loadState == 1) {
					font = Font.getFont(0, 0, 0);
					this.difficulty = font.getHeight();
					graphics.setFont(font);
					graphics.setColor(0);
					graphics.fillRect(0, 0, canvasWidth, canvasHeight);
					graphics.setColor(16777215);
					graphics.drawString("资源载入中", this.centerX, canvasWidth - 5, 33);
					graphics.fillRect(this.left + 8, this.canvasHeight - 28, this.canvasWidth - 16, 13);
					graphics.setColor(0);
					graphics.fillRect(this.left + 9, this.canvasHeight - 27, this.canvasWidth - 18, 11);
					graphics.setColor(15770784);
					// loadProgress is the filled width in pixels, drawn as two stacked strips of 5
					// and 4 px.
					graphics.fillRect(this.left + 10, this.canvasHeight - 26, this.loadProgress, 5);
					graphics.setColor(14704736);
					graphics.fillRect(this.left + 10, this.canvasHeight - 26 + 5, this.loadProgress, 4);
				} else {

//设置文字字体和高度
					font = Font.getFont(0, 0, 16);
					this.difficulty = font.getHeight();
					graphics.setFont(font);

//第一步: 判断是否为菜单
					if (cameraX != 0) {
//判断场景类型
						if (cameraX == 15) {
//绘制游戏中的菜单
							int menuWidth = font.stringWidth(" 回到游戏 ");
							menuWidth += 25;
//设置菜单的起始坐标值(x,y)
							int menuHeight = (this.difficulty + 2) * 5 + 4;
							int menuTop = (this.canvasHeight - menuHeight) / 2;
							int menuLeft = (this.canvasWidth - menuWidth) / 2;
							graphics.setColor(16777215);
							graphics.fillRect(menuLeft - 1, menuTop - 1, menuWidth + 2, menuHeight + 2);
							graphics.setColor(0);
							graphics.fillRect(menuLeft, menuTop, menuWidth, menuHeight);
							graphics.setColor(16777215);
							graphics.drawString(" 回到游戏", menuLeft + 20, menuTop + 3, 20);
							graphics.drawString(" 游戏帮助", menuLeft + 20, menuTop + 3 + this.difficulty + 2, 20);
							graphics.drawString(" 游戏设置", menuLeft + 20, menuTop + 3 + 2 * (this.difficulty + 2), 20);
							graphics.drawString(" 回主菜单", menuLeft + 20, menuTop + 3 + 3 * (this.difficulty + 2), 20);
							graphics.drawString(" 退出游戏", menuLeft + 20, menuTop + 3 + 4 * (this.difficulty + 2), 20);
							// The cursor image sits on row cameraY, 0..4.
							graphics.drawImage(this.images[68], menuLeft + 5, menuTop + 3 + this.cameraY * (this.difficulty + 2) + 3, 20);
							drawBanner(graphics, this.menuLabels[1], 1);
							// Returning here skips the grid, the border masks and the soft-key
							// label.
							initialized = false;
							return;
						} else if (cameraX == 16) {
//绘制游戏设置菜单

							int boxWidth = font.stringWidth(" 声音 [开] 关  ");
							int boxHeight = this.difficulty + 2 + 4;
							int boxTop = (this.canvasHeight - boxHeight) / 2;
							int boxLeft = (this.canvasWidth - boxWidth) / 2;

							if (mode == 0) {
								graphics.drawImage(this.images[87], 0, 0, 20);
							}

							font = Font.getFont(0, 0, 16);
							graphics.setFont(font);
							this.difficulty = font.getHeight();
							graphics.setColor(16777215);
							graphics.fillRect(boxLeft - 1, boxTop - 1, boxWidth + 2, boxHeight + 2);
							graphics.setColor(0);
							graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
							graphics.setColor(16777215);
							// anchorY 0 marks sound as on.
							graphics.drawString(this.anchorY == 0 ? " 声音 [开] 关  " : " 声音  开 [关]  ", boxLeft, boxTop + 3, 20);
							graphics.setFont(Font.getFont(0, 0, 8));
							if (mode != 1) {
								graphics.drawString(" 纪录:" + headerWords[this.bonus2], this.centerX + 6, 4, 20);
							}
						} else if (cameraX == 17) {
//绘制游戏难度选择菜单
							graphics.drawImage(this.images[87], 0, 0, 20);
							font = Font.getFont(0, 0, 16);
							graphics.setFont(font);
							this.difficulty = font.getHeight();
							graphics.setColor(16777215);
							graphics.fillRect(left + 50 * canvasWidth / 240, offsetY + 84 * canvasWidth / 240, 140 * canvasWidth / 240, 72 * canvasWidth / 240);
							graphics.setColor(0);
							graphics.fillRect(left + 50 * canvasWidth / 240 + 1, offsetY + 84 * canvasWidth / 240 + 1, 140 * canvasWidth / 240 - 2, 72 * canvasWidth / 240 - 2);
							graphics.setColor(16777215);
							graphics.drawString("  简单", left + 90 * canvasWidth / 240, offsetY + 118 * canvasWidth / 240 - 2, 36);
							graphics.drawString("  普通", left + 90 * canvasWidth / 240, offsetY + 118 * canvasWidth / 240 + (this.difficulty + 2) - 1, 36);
							// In the difficulty screen bonus2 is also the cursor row, so the
							// record shown follows the highlighted difficulty.
							graphics.drawImage(this.images[68], left + 70 * canvasWidth / 240, offsetY + 118 * canvasWidth / 240 + (this.difficulty + 2) * this.bonus2 - 3, 36);
							graphics.setFont(Font.getFont(0, 0, 8));
							graphics.drawString(" 纪录:" + headerWords[this.bonus2], this.centerX + 6, 4, 20);
						} else {
							font = Font.getFont(0, 0, 0);
							// Help pages use font height + 2 as their line step.
							difficulty = font.getHeight() + 2;
							graphics.setFont(font);
							graphics.setColor(11579568);
							graphics.fillRect(0, 0, canvasWidth, canvasHeight);
							graphics.setColor(16777215);
							graphics.fillRect(2, 2, canvasWidth - 4, canvasHeight - 4);
							graphics.setColor(0);
							graphics.fillRect(3, 3, canvasWidth - 6, canvasHeight - 6);
							graphics.setColor(16777215);
						}

//绘制游戏帮助菜单的说明
						if (cameraX >= 2 && cameraX <= 14) {
							String title = null;
							// Pages 2–3 are the intro, 4–5 the rules, 6–11 the controls and 12–14
							// the about section. Page 14 is last and shows [结束].
							if (cameraX >= 2 && cameraX <= 3) {
								title = "游戏简介";
							} else if (cameraX <= 5) {
								title = "游戏规则";
							} else if (cameraX <= 11) {
								title = "操作方法";
							} else if (cameraX <= 14) {
								title = "关于";
							}

							graphics.drawString(title, this.centerX, this.textTop + this.difficulty + 4, 33);
							graphics.setColor(16777215);
							if (cameraX == 14) {
								graphics.drawString("[结束]", this.centerX, this.textTop + (canvasHeight - 5), 33);
							} else {
								graphics.drawString("[继续]", this.centerX, this.textTop + (canvasHeight - 5), 33);
							}

							graphics.setColor(11579568);
						}

						if (cameraX == 2) {
							graphics.drawString("《呜哩呜哩魔力盒》", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("是一款以玩具大作战", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("为主题的轻松，休闲", this.centerX, this.textTop + this.difficulty * 5, 33);
							graphics.drawString("的射击游戏。在游戏", this.centerX, this.textTop + this.difficulty * 6, 33);
							graphics.drawString("中会遇到各种各样的", this.centerX, this.textTop + this.difficulty * 7, 33);
							graphics.drawString("敌人，在紧张刺激的", this.centerX, this.textTop + this.difficulty * 8, 33);
						}

						if (cameraX == 3) {
							graphics.drawString("射击和闪躲中不断前", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("进！活动一下你的手", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("指吧，快来感受一下", this.centerX, this.textTop + this.difficulty * 5, 33);
							graphics.drawString("玩具世界中的硝烟炮", this.centerX, this.textTop + this.difficulty * 6, 33);
							graphics.drawString("火吧！", this.centerX, this.textTop + this.difficulty * 7, 33);
						}

						if (cameraX == 4) {
							graphics.drawString("游戏中有简单和普通", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("两种模式可以选择，", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("玩家的攻击强度会根", this.centerX, this.textTop + this.difficulty * 5, 33);
							graphics.drawString("据意外得到的物品而", this.centerX, this.textTop + this.difficulty * 6, 33);
							graphics.drawString("发生改变。可以打开", this.centerX, this.textTop + this.difficulty * 7, 33);
							graphics.drawString("坚硬的蛋壳屏障保护", this.centerX, this.textTop + this.difficulty * 8, 33);
						}

						if (cameraX == 5) {
							graphics.drawString("自己，又有副武器可", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("自动攻击，通过躲避", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("敌人的攻击，击倒关", this.centerX, this.textTop + this.difficulty * 5, 33);
							graphics.drawString("卡中的各种敌人过关", this.centerX, this.textTop + this.difficulty * 6, 33);
							graphics.drawString("去取胜！", this.centerX, this.textTop + this.difficulty * 7, 33);
						}

						if (cameraX == 6) {
							graphics.drawString("移动:方向键", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("2,6,8,4键也可以", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("普通射击:自动发射", this.centerX, this.textTop + this.difficulty * 6, 33);
						}

						if (cameraX == 7) {
							graphics.drawString("蛋壳屏障:", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("按住确定键", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("或*键", this.centerX, this.textTop + this.difficulty * 5, 33);
							graphics.drawString("或#键", this.centerX, this.textTop + this.difficulty * 6, 33);
							graphics.drawString("或5键", this.centerX, this.textTop + this.difficulty * 7, 33);
						}

						if (cameraX == 8) {
							graphics.drawString("副武器:自动发射  ", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("根据不同道具有", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("直射弹和诱导弹  ", this.centerX, this.textTop + this.difficulty * 5, 33);
							graphics.drawString("两种", this.centerX, this.textTop + this.difficulty * 6, 33);
						}

						if (cameraX == 9) {
							graphics.drawString("特殊攻击：", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("屏障的能量变为", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("0时，直到恢复", this.centerX, this.textTop + this.difficulty * 5, 33);
							graphics.drawString("前的这段时间", this.centerX, this.textTop + this.difficulty * 6, 33);
							graphics.drawString("可以使用", this.centerX, this.textTop + this.difficulty * 7, 33);
						}

						if (cameraX == 10) {
							graphics.drawString("炸弹:按0键", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("击毁所有敌人", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("生命值减少1", this.centerX, this.textTop + this.difficulty * 5, 33);
						}

						if (cameraX == 11) {
							graphics.drawString("糖果:道具", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("副武器替换", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("心型巧克力:道具", this.centerX, this.textTop + this.difficulty * 6, 33);
							graphics.drawString("恢复生命1", this.centerX, this.textTop + this.difficulty * 7, 33);
						}

						if (cameraX == 12) {
							graphics.drawString("PUBLISHER.EXAMPLE", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("示例互联网集团", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("明日在线 今日再现", this.centerX, this.textTop + this.difficulty * 5, 33);
							graphics.drawString("www.publisher.example", this.centerX, this.textTop + this.difficulty * 6, 33);
						}

						if (cameraX == 13) {
							graphics.drawString("客服电话：", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("010-00000000", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("support@publisher", this.centerX, this.textTop + this.difficulty * 5, 33);
							graphics.drawString(".example", this.centerX, this.textTop + this.difficulty * 6, 33);
						}

						if (cameraX == 14) {
							graphics.drawString("内容提供：", this.centerX, this.textTop + this.difficulty * 3, 33);
							graphics.drawString("示例软件", this.centerX, this.textTop + this.difficulty * 4, 33);
							graphics.drawString("工作室", this.centerX, this.textTop + this.difficulty * 5, 33);
						}
					} else {
						switch (mode) {
							case 0:
								font = Font.getFont(0, 0, 8);
								graphics.setFont(font);
								difficulty = font.getHeight();
								graphics.setColor(16777215);
								graphics.fillRect(0, 0, canvasWidth, canvasHeight);
								graphics.drawImage(images[87], 0, 0, 20);
								graphics.drawString(" 纪录:" + headerWords[bonus2], centerX + 6, 4, 20);

//绘制游戏主菜单背景图片和菜单文字
								font = Font.getFont(0, 0, 16);
								graphics.setFont(font);
								difficulty = font.getHeight();
								// Only gameMenuItem 2 draws the list. Afterwards control falls
								// through to the default break.
								switch (gameMenuItem) {
									case 2:
										int menuWidth = font.stringWidth(" 开始游戏 ");
										menuWidth += 25;
//设置菜单的起始坐标值(x,y)
										int menuHeight = (this.difficulty + 2) * 5 + 4;
										int menuTop = (this.canvasHeight - menuHeight) / 2;
										int menuLeft = (this.canvasWidth - menuWidth) / 2;
										graphics.setColor(16777215);
										graphics.fillRect(menuLeft - 1, menuTop - 1, menuWidth + 2, menuHeight + 2);
										graphics.setColor(0);
										graphics.fillRect(menuLeft, menuTop, menuWidth, menuHeight);
										graphics.setColor(16777215);
										graphics.drawString("开始游戏", menuLeft + 20, menuTop + 3, 20);
										graphics.drawString("继续游戏", menuLeft + 20, menuTop + 3 + this.difficulty + 2, 20);
										graphics.drawString("游戏帮助", menuLeft + 20, menuTop + 3 + 2 * (this.difficulty + 2), 20);
										graphics.drawString("游戏设置", menuLeft + 20, menuTop + 3 + 3 * (this.difficulty + 2), 20);
										graphics.drawString("退出游戏", menuLeft + 20, menuTop + 3 + 4 * (this.difficulty + 2), 20);
										// selectedMode is the highlighted row, 0..4.
										graphics.drawImage(this.images[68], menuLeft + 5, menuTop + 3 + this.selectedMode * (this.difficulty + 2) + 3, 20);
								}
							default:
								break;
							case 1:
//绘制游戏界面
								switch (this.level) {
									case 0:
//关卡1背景：上下两组各12条高5像素的渐变色带
										for (int i = 0; i < 12; ++i) {
											// The channels grow per band and peak at i = 11 as 77,
											// 55, 22, so no channel spills into the next one.
											graphics.setColor(i * 7 * 65536 + i * 5 * 256 + i * 2);
											graphics.fillRect(this.left, this.offsetY + (11 - i) * 5, this.canvasWidth, 5);
											graphics.setColor(i * 15 * 65536 + i * 3 * 256 + i * 3);
											graphics.fillRect(this.left, this.offsetY + 230 * this.canvasWidth / 240 - (11 - i) * 5, this.canvasWidth, 5);
										}
										break;
									case 1:
//关卡2背景：24条高8像素的渐变色带
										for (int i = 0; i < 24; ++i) {
											// Blue runs from 222 to 245 and green from 0 to 184,
											// both inside 0..255.
											graphics.setColor(i * 0 * 65536 + i * 8 * 256 + 222 + i);
											graphics.fillRect(this.left, this.offsetY + i * 8, this.canvasWidth, 8);
										}
										break;
									case 2:
//关卡3背景：24条高8像素的渐变色带
										for (int i = 0; i < 24; ++i) {
											graphics.setColor(i * 0 * 65536 + i * 8 * 256 + 222 + i);
											graphics.fillRect(this.left, this.offsetY + i * 8, this.canvasWidth, 8);
										}
										break;
									case 3:
//关卡4背景：深色底色加24条高3像素的渐变色带
										graphics.setColor(1842010);
										graphics.fillRect(this.left, this.offsetY, this.canvasWidth, this.canvasHeight);
										for (int i = 0; i < 24; ++i) {
											// At i = 23 the channels reach 5, 4 and 21, so none
											// goes negative.
											graphics.setColor((28 - i) * 65536 + (27 - i) * 256 + (90 - i * 3));
											graphics.fillRect(this.left, this.offsetY + 128 * this.canvasWidth / 240 + i * 3, this.canvasWidth, 3);
										}
								}

//先绘制类型为1的实体
								for (int i = 179; i >= 0; --i) {
									if (this.spriteKind[i] == 1 && this.active[i] != 0 && this.entitySprite[i] != 0) {
										// World coordinates are 50 units per reference pixel,
										// scaled from a 240-wide reference to the real width.
										// spriteX 1000 gives 20, which becomes 14 on a 176-wide
										// screen. entitySprite is one-based, where 0 means no
										// image. The full image width and height are subtracted,
										// so the point is the image's bottom-right corner.
										graphics.drawImage(this.images[this.entitySprite[i] - 1], this.centerX + this.spriteX[i] / 50 * canvasWidth / 240 - this.imageWidths[this.entitySprite[i] - 1], this.bottomY + this.spriteY[i] / 50 * this.canvasWidth / 240 - this.imageHeights[this.entitySprite[i] - 1], 20);
									}
								}

//再绘制类型为0的实体和类型为3的特殊图形
								for (int i = 179; i >= 0; --i) {
									if (this.spriteKind[i] != 0) {
										if (this.spriteKind[i] == 3 && this.active[i] != 0 && this.entitySprite[i] != 0) {
											switch (this.entitySprite[i]) {
												case 1:
													int baseX = 120 + this.spriteX[i] / 50;
													int baseY = 120 + this.spriteY[i] / 50;
													// Only the low 7 bits of state select the angle, so
													// it always stays within 0..127.
													int angle = this.state[i] & 127;
													int length;
													// A negative spriteSpeed hides the quad; zero still
													// draws a thin bar.
													if ((length = this.spriteSpeed[i]) < 0) {
														break;
													}

													int offset = 0;
//按角度和长度计算四边形的四个顶点
													int x1 = baseX + (-length * this.sinTable[32 + angle & 127] + 30 * this.sinTable[angle]) / 100;
													int y1 = baseY + (-length * this.sinTable[angle] - 30 * this.sinTable[32 + angle & 127]) / 100;
													int x2 = baseX + (length * this.sinTable[32 + angle & 127] + 30 * this.sinTable[angle]) / 100;
													int y2 = baseY + (length * this.sinTable[angle] - 30 * this.sinTable[32 + angle & 127]) / 100;
													int x3 = baseX + (-length * this.sinTable[32 + angle & 127] - 30 * this.sinTable[angle]) / 100;
													int y3 = baseY + (-length * this.sinTable[angle] + 30 * this.sinTable[32 + angle & 127]) / 100;
													int x4 = baseX + (length * this.sinTable[32 + angle & 127] - 30 * this.sinTable[angle]) / 100;
													int y4 = baseY + (length * this.sinTable[angle] + 30 * this.sinTable[32 + angle & 127]) / 100;
													this.fillQuad(graphics, x1 * canvasWidth / 240, y1 * canvasWidth / 240, x2 * canvasWidth / 240, y2 * canvasWidth / 240, x3 * canvasWidth / 240, y3 * canvasWidth / 240, x4 * canvasWidth / 240, y4 * canvasWidth / 240, 255, 35, 5);
													break;
												default:
													break;
											}
										}
									} else if (this.active[i] != 0 && this.entitySprite[i] != 0) {
										graphics.drawImage(this.images[this.entitySprite[i] - 1], this.centerX + this.spriteX[i] / 50 * this.canvasWidth / 240 - this.imageWidths[this.entitySprite[i] - 1], this.bottomY + this.spriteY[i] / 50 * this.canvasWidth / 240 - this.imageHeights[this.entitySprite[i] - 1], 20);
									}
								}

								for (int i = 179; i >= 0; --i) {
//最后绘制类型为2的实体
									if (this.spriteKind[i] == 2 && this.active[i] != 0 && this.entitySprite[i] != 0) {
										// Kind 2 images are lifted 2 pixels above the same anchor.
										graphics.drawImage(this.images[this.entitySprite[i] - 1], this.centerX + this.spriteX[i] / 50 * this.canvasWidth / 240 - this.imageWidths[this.entitySprite[i] - 1], this.bottomY + this.spriteY[i] / 50 * this.canvasWidth / 240 - this.imageHeights[this.entitySprite[i] - 1] - 2, 20);
									}
								}

//显示游戏得分和生命值

								font = Font.getFont(0, 0, 8);
								graphics.setFont(font);
								this.difficulty = font.getHeight();
								graphics.setColor(15790335);
								// HUD text sits 10 px down on level 0 and 3 px on the others.
								int hudOffset = this.level == 0 ? 10 : 3;
								this.drawText(graphics, "分数: " + this.score, this.centerX + 7, this.offsetY + this.difficulty + hudOffset);

//显示玩家还有几次生命值
								this.drawText(graphics, "生命:    ×" + this.dying[this.playerIndex], this.left + 4, this.offsetY + this.difficulty + hudOffset);

//生命图标
								graphics.drawImage(this.images[21], this.left + 4 + this.difficulty * 2 + 4, this.offsetY + this.difficulty + hudOffset - 1, 36);

//蛋壳屏障的能量条
								graphics.setColor(16777215);
								graphics.fillRect(this.left + 9, this.offsetY + 166 - 1, 80 * this.canvasWidth / 240 + 2, 7);
								graphics.setColor(0);
								graphics.fillRect(this.left + 10, this.offsetY + 166, 80 * this.canvasWidth / 240, 5);
								if (this.bulletsInFlight == 1) {
									graphics.setColor(16711680);
								} else {
									graphics.setColor(33023);
								}

								// energy2 is taken as 0..100 and mapped onto 80 reference pixels.
								// For example, 50 gives 40 px at width 240. The bar is red while
								// bulletsInFlight is 1.
								graphics.fillRect(this.left + 10, this.offsetY + 166, this.energy2 * 80 / 100 * this.canvasWidth / 240, 5);
								// The zero case skips the bar, which also keeps the division by
								// bossMaxHealth below away from zero. For example, bossHealth 30
								// of 60 fills 40 reference pixels.
								switch (this.bossMaxHealth) {
									case 0:
										break;
									default:
//在右侧显示第二个血量条
										int barWidth = 80 * this.canvasWidth / 240;
										graphics.setColor(16777215);
										graphics.fillRect(this.farX - 9 - barWidth, this.offsetY + 166 - 1, barWidth + 2, 7);
										graphics.setColor(0);
										graphics.fillRect(this.farX - 8 - barWidth, this.offsetY + 166, barWidth, 5);
										graphics.setColor(16744448);
										graphics.fillRect(this.farX - 8 - barWidth, this.offsetY + 166, this.bossHealth * 80 / this.bossMaxHealth * this.canvasWidth / 240, 5);

								}

								graphics.setColor(15790335);
								// endGameTimer picks the overlay: 1 is game over, 2 is level
								// cleared, 3 is level start.
								if (this.endGameTimer == 1) {
									this.drawOutlinedText(graphics, "游戏结束", this.canvasWidth / 2, this.offsetY + 83, 255, 255, 255);
								}

								if (this.endGameTimer == 2) {
									this.drawOutlinedText(graphics, "游戏过关", this.canvasWidth / 2, this.offsetY + 83, 255, 255, 255);
								}

								if (this.endGameTimer == 3) {
									this.drawOutlinedText(graphics, "关卡 " + (this.level + 1) + " 开始", this.canvasWidth / 2, this.offsetY + 83, 255, 255, 255);
								}
								break;
							case 2:
//显示游戏结束所等待的界面
								graphics.setColor(0);
								graphics.fillRect(this.left, this.offsetY, this.canvasWidth, this.canvasHeight);
								graphics.drawImage(this.images[156], this.left, this.offsetY + 36, 20);
								font = Font.getFont(0, 0, 16);
								graphics.setFont(font);
								this.difficulty = font.getHeight();
								graphics.setColor(16777215);
								String prompt = " ";
								if (this.tick >= 40) {
									prompt = " 结束";
								} else if (this.tick >= 30) {
									prompt = " 结束";
								} else if (this.tick >= 20) {
									prompt = " 结束";
								}

								// Below tick 10 no prompt is drawn. From 10 to 19 the single-space
								// string is drawn.
								if (this.tick >= 10) {
									this.drawText(graphics, prompt, centerX * 176 / 240, this.bottom - this.difficulty);
								}

								font = Font.getFont(0, 0, 8);
								graphics.setFont(font);
								this.difficulty = font.getHeight();
								this.drawText(graphics, "纪录:" + headerWords[this.bonus2], this.left + 6, this.offsetY + this.difficulty + 1);
								this.drawText(graphics, "得分: " + score, this.centerX, this.offsetY + this.difficulty + 1);
								break;
						}

//游戏画面效果：网格线
						if (this.cursorY != 0 && this.cursorY < 11) {
							int gridTop = 0;
							int gridStep = 11 - this.cursorY;
							if (this.extraLives == 0) {
								graphics.setColor(0);
							} else {
								graphics.setColor(16777215);
								gridTop = this.offsetY;
							}

							// Lines go both ways at the same step and run canvasHeight past
							// gridTop. With extraLives 0 they are black from the screen top,
							// otherwise white from the game area's top.
							for (int pos = 0; pos < this.canvasHeight; pos += gridStep) {
								graphics.drawLine(this.left, gridTop + pos, this.left + this.canvasWidth, gridTop + pos);
								graphics.drawLine(this.left + pos, gridTop, this.left + pos, gridTop + this.canvasHeight);
							}
						}


//遮住游戏区域以外的部分
						if (canvasWidth > 176) {
							graphics.setColor(16777215);
							graphics.fillRect(0, 0, left, canvasHeight);
							graphics.fillRect(canvasWidth - left, 0, left, canvasHeight);
						}
						if (canvasHeight > 176) {
							if (mode > 0) {
								graphics.setColor(0);
								graphics.fillRect(0, 0, 176, offsetY - (2));
								graphics.fillRect(0, canvasHeight - offsetY, 176, offsetY);
							}
						}
					}

					// The "菜单" soft-key label is drawn only in mode 1 while loaded is false. It is
					// left off help pages (cameraX 1..14) and settings (16). Screen 15 has already
					// returned with its own label.
					if (this.mode != 1 || this.loaded || this.cameraX != 0 && (this.cameraX <= 14 || this.cameraX == 16)) {
						;
					} else {
						this.drawBanner(graphics, this.menuLabels[0], 0);
					}
				}
			}
	}


}
