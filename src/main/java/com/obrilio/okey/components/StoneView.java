package com.obrilio.okey.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrilio.okey.Animations;
import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.gameplay.GroupStonesAI;
import com.obrilio.okey.gameplay.ProcessStonesAI;
import com.obrilio.okey.model.Coordinate;
import com.obrilio.okey.model.Player;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;
import com.obrilio.okey.okey.OkeyGame;
import com.obrilio.okey.utils.PreferencesUtils;
import com.obrilio.okey.utils.Utils;

import java.util.ArrayList;

/**
 * Taş görünümü sınıfı
 * Bu sınıf oyundaki taşların görsel temsilini oluşturur
 * ve taşların hareketlerini yönetir
 */
public class StoneView extends BaseStoneView implements View.OnTouchListener {

    private int startX = -500, startY = -300; // Başlangıç koordinatları
    private int _xDelta; // Sürükleme işlemi için X ekseni delta değeri
    private int _yDelta; // Sürükleme işlemi için Y ekseni delta değeri
    private int arrowLeft; // Küçük okun sol konumu
    private int arrowTop; // Küçük okun üst konumu
    private float x; // Dokunmanın başladığı X koordinatı
    private float y; // Dokunmanın başladığı Y koordinatı
    private int movingCount = 0; // Hareket sayacı
    private boolean isFirstClicked; // İlk tıklama durumu
    private boolean isSecondClicked = false; // İkinci tıklama durumu
    private boolean isAnimate; // Animasyon aktif mi?
    private boolean canDropTheStone; // Taşın bırakılabilir olup olmadığı
    private long firstClickTime; // İlk tıklama zamanı
    private long secondClickTime; // İkinci tıklama zamanı
    private Context context; // Uygulama bağlamı

    /**
     * Tam parametreli taşın yapıcı metodu
     * @param context Uygulama bağlamı
     * @param parent Oyun referansı
     * @param stoneModel Taş modeli
     * @param index Taşın indeksi
     * @param section Bulunduğu bölüm
     * @param coordinate Koordinatlar
     * @param turn Taşın ait olduğu oyuncunun sırası
     * @param stoneType Taş tipi (NOT_REVERSED, REVERSED veya SMALL)
     * @param isAnimate Animasyonlu oluşturulsun mu?
     */
    public StoneView(Context context, BaseOkeyGame parent, StoneModel stoneModel, int index, Section section, Coordinate coordinate,
            int turn, int stoneType, boolean isAnimate) {
        super(context, parent, stoneModel, index, section, turn, stoneType);
        this.context = context;
        this.parent = parent;
        this.stoneModel = stoneModel;
        this.position = index;
        this.isAnimate = isAnimate;
        canDropTheStone = true;

        // Koordinatları ayarla
        if (coordinate != null) {
            startX = coordinate.x;
            startY = coordinate.y;
        } else {
            // Without a coordinate, the stone starts horizontally centred and 600 below
            // gameHeight, so it slides in from beyond the bottom edge.
            startX = parent.gameWidth / 2;
            startY = parent.gameHeight + 600; // Ekran dışından başla
        }

        init(context);

        // Gösterge taşı değilse dokunmatik olayları etkinleştir
        if (section.getType() != Section.INDICATOR_SECTION_TYPE) {
            // Stones in type 1 sections get no listener, so they never react to touch.
            setOnTouchListener(this);
        }

        // Parametreleri başlat (animasyonlu veya animasyonsuz)
        initializeLayoutParams();

        // Bölüm tipine göre boyutlandırma
        if (section.getType() == Section.INDICATOR_SECTION_TYPE
                || section.getType() == Section.REVERSE_SECTION_TYPE) {
            // Types 0 and 1 are drawn at 0.9 scale.
            this.setScaleX(0.9f);
            this.setScaleY(0.9f);
        }

        // Joker taşı için özel işlemler
        if (turn == OkeyGame.OWN_TURN && stoneModel.isJoker) {
            // A joker created for the own turn is set to REVERSED and rebuilds its layout.
            this.setStoneType(REVERSED);
            this.changeLayout();
        }
    }

    /**
     * Basitleştirilmiş taşın yapıcı metodu
     * @param context Uygulama bağlamı
     * @param parent Oyun referansı
     * @param stoneModel Taş modeli
     * @param index Taşın indeksi
     * @param section Bulunduğu bölüm
     * @param coordinate Koordinatlar
     * @param turn Taşın ait olduğu oyuncunun sırası
     * @param stoneType Taş tipi (NOT_REVERSED, REVERSED veya SMALL)
     */
    public StoneView(Context context, BaseOkeyGame parent, StoneModel stoneModel, int index, Section section, Coordinate coordinate,
            int turn, int stoneType) {
        super(context, parent, stoneModel, index, section, turn, stoneType);
        this.context = context;
        this.parent = parent;
        this.stoneModel = stoneModel;
        this.position = index;
        canDropTheStone = true;

        // Dokunmatik olayları devre dışı bırak
        setOnTouchListener(null);

        // Koordinatları ayarla
        if (coordinate != null) {
            // Without a coordinate, startX/startY keep their field defaults (-500, -300) as the
            // origin.
            startX = coordinate.x;
            startY = coordinate.y;
        }

        init(context);

        // Sabit boyutlar için layout parametrelerini ayarla
        this.layoutParams = new FrameLayout.LayoutParams(parent.getProcessedStoneWidth(), parent.getProcessedStoneHeight());
        // The view is sized as a processed stone and placed at the origin. Then calculateMargins
        // moves startX/startY to the section, which the animation below targets.
        this.layoutParams.leftMargin = startX;
        this.layoutParams.topMargin = startY;
        this.setLayoutParams(this.layoutParams);

        calculateMargins();

        // index is passed as order, so the wait is index * 350 ms on turn 0 and (index + 2) * 350
        // ms otherwise. resize false means no resize toward a target size.
        this.dropStoneAnimation(section.getCoordinate().x, section.getCoordinate().y, index, 1, false, false);
    }

    /**
     * Taşın konumunu ayarlamak için kullanılan yapıcı metot
     * @param context Uygulama bağlamı
     * @param parent Oyun referansı
     * @param stoneModel Taş modeli
     * @param index Taşın indeksi
     * @param section Bulunduğu bölüm
     * @param turn Taşın ait olduğu oyuncunun sırası
     * @param stoneType Taş tipi (NOT_REVERSED, REVERSED veya SMALL)
     * @param indexInSection Bölüm içindeki indeksi
     * @param isAnimate Animasyonlu oluşturulsun mu?
     */
    public StoneView(Context context, BaseOkeyGame parent, StoneModel stoneModel, int index, Section section, int turn, int stoneType,
            int indexInSection, boolean isAnimate) {
        super(context, parent, stoneModel, index, section, turn, stoneType, indexInSection);
        this.context = context;
        this.parent = parent;
        this.stoneModel = stoneModel;
        this.position = index;
        // This constructor takes no coordinate, so with isAnimate set, initializeLayoutParams
        // animates from the field defaults (-500, -300).
        this.isAnimate = isAnimate;
        canDropTheStone = true;

        init(context);

        // Gösterge taşı değilse dokunmatik olayları etkinleştir
        if (section.getType() != Section.INDICATOR_SECTION_TYPE) {
            setOnTouchListener(this);
        }

        // Parametreleri başlat
        initializeLayoutParams();

        // Bölüm tipine göre boyutlandırma
        if (section.getType() == Section.INDICATOR_SECTION_TYPE
                || section.getType() == Section.REVERSE_SECTION_TYPE) {
            this.setScaleX(0.9f);
            this.setScaleY(0.9f);
        }
    }

    /**
     * Taşı kart üzerindeki gibi basit bir taşa dönüştüren yapıcı metot
     * (Daha küçük bir taş oluşturur)
     * @param context Uygulama bağlamı
     * @param parent Oyun referansı
     * @param stoneModel Taş modeli
     */
    public StoneView(Context context, BaseOkeyGame parent, StoneModel stoneModel) {
        super(context, stoneModel);
        this.context = context;
        this.stoneModel = stoneModel;
        canDropTheStone = true;

        // These are LinearLayout params sized at stoneWidth / 1.11 (100 gives 90). No margins or
        // touch listener are set, unlike the FrameLayout-placed constructors.
        init(context);

        // Boyutları ayarla
        this.setLayoutParams(new LinearLayout.LayoutParams((int) (parent.stoneWidth / 1.11f),
                (int) (parent.stoneHeight / 1.11F)));
    }

    /**
     * Taşı başlangıç konumundan bölümüne animasyonlu olarak taşır
     */
    private void animateInitializeTranslation() {
        // The distance is the longer axis converted to dp, so duration does not depend on screen
        // density. Durations below 200 are raised to 200: 120 dp gives 200, 350 dp gives 350, and
        // both are then multiplied by the velocity preference.
        float distance = Math.max(Math.abs(startX - layoutParams.leftMargin), Math.abs(startY - layoutParams.topMargin))
                / OkeyApplication.getMetrics(context).density;
        float duration = distance < 200.0F ? 200.0F : distance;
        // Istakadaki taşlar sırayla gelsin diye gecikme
        int delay = section.getType() == Section.OWN_SECTION_TYPE ? position * 80 : 0;
        Animations.animateTransition(this, layoutParams, startX, startY,
                (int) (duration * PreferencesUtils.getPreferredGameVelocityValue(context)), delay, false, parent, true);
    }

    /**
     * Başlangıç koordinatlarını bölümün koordinatlarından alır
     */
    private void calculateMargins() {
        // Başlangıç koordinatlarını al
        startX = section.getCoordinate().x;
        startY = section.getCoordinate().y;
    }

    /**
     * Taşın verilen bölüme bırakılıp bırakılamayacağını döndürür
     */
    private boolean canDropStoneToSection(Section section) {
        // Type 3 accepts only category index 0, while type 2 accepts any cell. Other targets end
        // the scan without a drop.
        return section.getType() == Section.DROPPED_DISABLE_SECTION_TYPE && section.getCategoryIndex() == 0 || section.getType() == Section.OWN_SECTION_TYPE;
    }

    /**
     * Taşın bulunduğu bölümden hareket ettirilip ettirilemeyeceğini döndürür
     */
    private boolean canMoveStoneFromSection() {
        // && binds tighter than ||, so type 2 stones are always movable. Types 4 and 0 are movable
        // only at turn 0 and step 0.
        return section.getType() == Section.OWN_SECTION_TYPE
                || (section.getType() == Section.DROPPED_ENABLE_SECTION_TYPE || section.getType() == Section.REVERSE_SECTION_TYPE) && parent.getTurn() == OkeyGame.OWN_TURN && parent.getStep() == BaseOkeyGame.TAKE_STEP;
    }

    /**
     * Taş işlenmiş taş alanlarının üzerindeyse küçük oku gösterir, değilse gizler
     */
    private void checkIsStoneInProcessedSections(int currentX, int currentY) {
        try {
            // This is a cheap rejection: not turn 0, a stone that cannot be processed, or a
            // top-left point outside the box spanned by the first straight section and section 1
            // of twin group 32. An exception, for example from shorter lists, returns and leaves
            // the arrow as it is.
            if (parent.getTurn() != OkeyGame.OWN_TURN || !ProcessStonesAI.canStoneProcess(parent, stoneModel)
                    || parent.getProcessedStraightSections().get(0).sections.get(0).getCoordinate().x - currentX > 0
                    || parent.getProcessedTwinSections().get(32).sections.get(1).getCoordinate().x
                    + parent.getProcessedStoneWidth() - currentX < 0
                    || parent.getProcessedStraightSections().get(0).sections.get(0).getCoordinate().y - currentY > 0
                    || parent.getProcessedTwinSections().get(32).sections.get(1).getCoordinate().y
                    + parent.getProcessedStoneHeight() - currentY < 0) {
                if (((OkeyGame) parent).isSmallArrowVisible()) {
                    ((OkeyGame) parent).setSmallArrowVisibilty(View.GONE);
                }
                // Clearing the cached position forces setSmallArrowLayoutParams on the next hit.
                arrowLeft = 0;
                arrowTop = 0;
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Straight groups are checked before twin groups, and the first cell containing the point
        // wins.
        for (int i = 0; i < parent.getProcessedStraightSections().size(); i++) {
            ArrayList<Section> sectionGroup = parent.getProcessedStraightSections().get(i).sections;
            for (int j = 0; j < sectionGroup.size(); j++) {
                Coordinate coordinate = sectionGroup.get(j).getCoordinate();
                int sectionLeft = coordinate.x;
                int sectionTop = coordinate.y;
                int sectionRight = parent.getProcessedStoneWidth() + sectionLeft;
                int sectionBottom = parent.getProcessedStoneHeight() + sectionTop;
                if (sectionLeft - currentX <= 0 && sectionRight - currentX >= 0
                        && sectionTop - currentY <= 0 && sectionBottom - currentY >= 0) {
                    if (!((OkeyGame) parent).isSmallArrowVisible()) {
                        ((OkeyGame) parent).setSmallArrowVisibilty(View.VISIBLE);
                    }
                    // Ok, grubun ilk taşının soluna konur
                    Section firstSection = sectionGroup.get(0);
                    // The arrow sits 10 dp plus one processed stone width left of the group's
                    // first cell. With x 300, density 2 and width 40 that is 300 - 20 - 40 = 240.
                    int left = firstSection.getCoordinate().x - (int) (OkeyApplication.getMetrics(context).density * 10.0F)
                            - parent.getProcessedStoneWidth();
                    int top = firstSection.getCoordinate().y;
                    // This runs on every move event, so layout params are pushed only when the
                    // arrow position actually changes.
                    if (arrowLeft != left || arrowTop != top) {
                        ((OkeyGame) parent).setSmallArrowLayoutParams(left, top);
                    }
                    arrowLeft = left;
                    arrowTop = top;
                    return;
                }
            }
        }

        // Twin groups use the same hit test and arrow placement as straight groups.
        for (int i = 0; i < parent.getProcessedTwinSections().size(); i++) {
            ArrayList<Section> sectionGroup = parent.getProcessedTwinSections().get(i).sections;
            for (int j = 0; j < sectionGroup.size(); j++) {
                Coordinate coordinate = sectionGroup.get(j).getCoordinate();
                int sectionLeft = coordinate.x;
                int sectionTop = coordinate.y;
                int sectionRight = parent.getProcessedStoneWidth() + sectionLeft;
                int sectionBottom = parent.getProcessedStoneHeight() + sectionTop;
                if (sectionLeft - currentX <= 0 && sectionRight - currentX >= 0
                        && sectionTop - currentY <= 0 && sectionBottom - currentY >= 0) {
                    if (!((OkeyGame) parent).isSmallArrowVisible()) {
                        ((OkeyGame) parent).setSmallArrowVisibilty(View.VISIBLE);
                    }
                    // Ok, grubun ilk taşının soluna konur
                    Section firstSection = sectionGroup.get(0);
                    int left = firstSection.getCoordinate().x - (int) (OkeyApplication.getMetrics(context).density * 10.0F)
                            - parent.getProcessedStoneWidth();
                    int top = firstSection.getCoordinate().y;
                    if (arrowLeft != left || arrowTop != top) {
                        ((OkeyGame) parent).setSmallArrowLayoutParams(left, top);
                    }
                    arrowLeft = left;
                    arrowTop = top;
                    return;
                }
            }
        }
    }

    /**
     * Taşları belirli bir bölüme bırakma metodu
     * @param targetSection Bırakılacak hedef bölüm
     * @param sourceSection Kaynak bölüm
     */
    public void dropStone(Section targetSection, Section sourceSection) {
        // Taşı hedefe animasyonlu olarak taşı
        dropStoneAnimation(targetSection.getCoordinate().x, targetSection.getCoordinate().y, true, false);

        // Oyun modelinin taşını güncelle
        parent.setStoneForNewSection(targetSection, sourceSection, this);

        // Başlangıç koordinatlarını güncelle
        startX = targetSection.getCoordinate().x;
        // startX/startY become the new resting point after the animation has started from the
        // current margins. Later rejected drops return the stone here.
        startY = targetSection.getCoordinate().y;

        // Bölüm tipine göre uygun işlemleri yap
        if (targetSection.getType() == Section.DROPPED_DISABLE_SECTION_TYPE) {
            setDotInVisible();
            // Drops onto type 3 and type 0 both go through player 0's preDropStone.
            parent.getPlayers().get(OkeyGame.OWN_TURN).preDropStone(this);

            // Joker taş için flip animasyonu
            if (getStoneType() == REVERSED) {
                int animTime = BaseStoneView.TRANSITION_DURATION;
                Animations.animateFlip(this, animTime / 2, animTime / 4);
            }

        } else if (targetSection.getType() == Section.REVERSE_SECTION_TYPE) {
            setDotInVisible();
            parent.getPlayers().get(OkeyGame.OWN_TURN).preDropStone(this);

        } else if (targetSection.getType() == Section.OWN_SECTION_TYPE
                && (sourceSection.getType() == Section.REVERSE_SECTION_TYPE
                || sourceSection.getType() == Section.DROPPED_ENABLE_SECTION_TYPE)) {

            // Moving into type 2 from type 0 or 4 goes through preTakeStone, which receives the
            // source section.
            parent.getPlayers().get(OkeyGame.OWN_TURN).preTakeStone(this, sourceSection);

            // Joker taşı yere bırakıyorsa flip animasyonu
            if (sourceSection.getType() == Section.REVERSE_SECTION_TYPE &&
                    getStoneType() == REVERSED) {
                // Coming from type 0, a type 1 stone flips unless it is a joker while turn is 0.
                // Coming from type 4, a type 0 joker flips only while turn is 0.
                if (turn != OkeyGame.OWN_TURN || !stoneModel.isJoker) {
                    int animTime = BaseStoneView.TRANSITION_DURATION;
                    Animations.animateFlip(this, animTime / 2, animTime / 4);
                }
            } else if (sourceSection.getType() == Section.DROPPED_ENABLE_SECTION_TYPE
                    && getStoneType() == NOT_REVERSED
                    && stoneModel.isJoker && turn == OkeyGame.OWN_TURN) {

                int animTime = BaseStoneView.TRANSITION_DURATION;
                Animations.animateFlip(this, animTime / 2, animTime / 4);
            }
        }
    }

    /**
     * Taşların dağıtımındaki gibi animasyonlu taş bırakma
     * @param section Bırakılacak bölüm
     * @param order Bekleme süresinin hesaplandığı sıra
     * @param scaleFactor Ölçek
     * @param animate Animasyon bayrağı
     */
    public void dropStone(Section section, int order, float scaleFactor, boolean animate) {
        dropStoneAnimation(section.getCoordinate().x, section.getCoordinate().y, order, scaleFactor, true, animate);
        startX = section.getCoordinate().x;
        startY = section.getCoordinate().y;
    }

    /**
     * Taşı belirli bir konuma animasyonlu olarak bırakma - animasyon parametresiz
     */
    public void dropStoneAnimation(int targetX, int targetY, boolean sameFloor, boolean animate) {
        // Oyun konumlarını güncelle
        if (section.getType() == Section.REVERSE_SECTION_TYPE) {
            parent.generateStoneCountTextView();
        }

        // Hareket mesafesini hesapla
        float maxOffset = Math.max(Math.abs(targetX - layoutParams.leftMargin), Math.abs(targetY - layoutParams.topMargin));
        // Distances under 50 dp are replaced by TRANSITION_DURATION, then multiplied by 1.5 and
        // the velocity preference; 100 dp gives 150.
        float distance = maxOffset / OkeyApplication.getMetrics(context).density;

        if (distance < 50)
            distance = TRANSITION_DURATION;

        distance = distance * 1.5f;
        Animations.animateTransition(this, layoutParams, targetX, targetY,
                (int) (distance * PreferencesUtils.getPreferredGameVelocityValue(context)), 0, animate, parent.getStonesFL(), true);
    }

    /**
     * Taşı belirli bir konuma animasyonlu olarak bırakma - parametreli
     */
    public void dropStoneAnimation(int targetX, int targetY, int order, float scaleFactor, boolean resize, boolean animate) {
        setDotInVisible();

        // Oyun konumlarını güncelle
        if (section.getType() == Section.REVERSE_SECTION_TYPE) {
            parent.generateStoneCountTextView();
        }

        // Hareket mesafesini hesapla
        float maxOffset = Math.max(Math.abs(targetX - layoutParams.leftMargin), Math.abs(targetY - layoutParams.topMargin));
        float distance = maxOffset / OkeyApplication.getMetrics(context).density;

        if (distance < 50)
            distance = TRANSITION_DURATION;

        // Distances are capped at 250 dp before multiplying by 2.5, so 400 dp gives 250 * 2.5 =
        // 625 before the velocity factor.
        if (distance > 250)
            distance = 250;

        distance = distance * 2.5f;
        int animTime = (int) (distance * PreferencesUtils.getPreferredGameVelocityValue(context));

        // Bekleme süresini hesapla
        int waitTime;
        // Stones are staggered by order in 350 ms steps. Outside turn 0 two extra steps are added:
        // order 1 waits 350 ms on turn 0 and 1050 ms otherwise.
        if (parent.getTurn() == OkeyGame.OWN_TURN) {
            waitTime = order * 350;
        } else {
            waitTime = (order + 2) * 350;
        }

        if (resize) {
            // Taş boyutlarını belirle
            int width, height;
            // A scaleFactor below 1 animates toward the processed stone size instead of the normal
            // stone size.
            if (scaleFactor < 1f) {
                width = parent.getProcessedStoneWidth();
                height = parent.getProcessedStoneHeight();
            } else {
                width = parent.getStoneWidth();
                height = parent.getStoneHeight();
            }

            Animations.animateTransition(this, layoutParams, targetX, targetY,
                    animTime, waitTime, animate, parent.getStonesFL(), scaleFactor, width, height, order == 0);
        } else {
            Animations.animateTransition(this, layoutParams, targetX, targetY,
                    animTime, waitTime, animate, parent.getStonesFL(), order == 0);
        }
    }

    /**
     * Taşın parametrelerini animasyonlu olarak başlatma
     */
    @Override
    public void initializeLayoutParams() {
        // Order matters here. When animating, the margins are first set to the start point and
        // only then do startX/startY move to the section, so the animation runs from the start
        // point into the cell. Without animation, the section coordinates are copied first, so the
        // view is placed straight in its cell.
        if (isAnimate) {
            setStoneLayoutParams();
            calculateMargins();
            animateInitializeTranslation();
        } else {
            calculateMargins();
            setStoneLayoutParams();
        }
    }

    /**
     * Taşı ekran üzerinde hareket ettirme
     */
    public void moveOneStone(View view, int x, int y) {
        layoutParams.leftMargin = x - _xDelta;
        layoutParams.topMargin = y - _yDelta;
        this.setLayoutParams(layoutParams);
    }

    /**
     * Types 0 and 4 react only on turn 0; all other sections always react, though dragging is
     * still gated by canMoveStoneFromSection. Returning true consumes the gesture, and returning
     * false lets it pass on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Eldeki ve ortadaki taşlara yalnızca sıra bizdeyken dokunulabilir
        if (this.section.getType() != Section.REVERSE_SECTION_TYPE && this.section.getType() != Section.DROPPED_ENABLE_SECTION_TYPE
                || parent.getTurn() == OkeyGame.OWN_TURN) {
            // Dokunma koordinatlarını al
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();

            // Dokunma tipine göre işlem yap
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: // Dokunma başladı
                    if (PreferencesUtils.getPreferredSoundEffect(context)) {
                        ((BaseGameActivity) context).playTouchSound();
                    }

                    // Dokunma koordinatlarını kaydet
                    x = event.getRawX();
                    y = event.getRawY();

                    // Taşı hareket ettirilebilir mi kontrol et
                    if (canMoveStoneFromSection()) {
                        // Eldeki taş değilse biraz büyüt
                        if (this.section.getType() == Section.REVERSE_SECTION_TYPE) {
                            // Type 0 stones were shrunk to 0.9 at construction, so 1f enlarges
                            // them while held. Other stones grow to 1.2.
                            Animations.animateScale(this, 1f, 100, 0);
                        } else {
                            Animations.animateScale(this, 1.2f, 100, 0);
                        }
                        // Joker taş kontrolü
                        if (stoneModel.isJoker) {
                            // This is the joker double tap. A press within 500 ms of the first
                            // tap's release marks the second click. A later press clears the first
                            // click, so the next release starts a new pair.
                            movingCount = 0;

                            if (isFirstClicked && Math.abs(firstClickTime - System.currentTimeMillis()) < 500) {
                                isSecondClicked = true;
                            } else {
                                isFirstClicked = false;
                            }
                        }

                        // Other stones stop taking touches until enableTouchEventForStones runs.
                        // UP, CANCEL and OUTSIDE all call it, and any new exit path must do the
                        // same.
                        parent.disableTouchEventExceptSelectedView(this.getStoneModel());
                        parent.changeViewIndex(this);
                        // Delta değerlerini ayarla (parmağın taşın neresinden tutulduğu)
                        setDelta(X, Y);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN: // İkinci parmak dokundu
                    break;

                case MotionEvent.ACTION_POINTER_UP: // İkinci parmak kaldırıldı
                    break;

                case MotionEvent.ACTION_MOVE: // Taşı hareket ettir
                    if (canMoveStoneFromSection()) {
                        // This uses getLeft/getTop from the last layout, which is the position
                        // before this move is applied.
                        checkIsStoneInProcessedSections(this.getLeft(), this.getTop());
                        movingCount += 1;
                        moveOneStone(view, X, Y);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Dokunma işlemi iptal edildi
                    tryCanStoneDropInAnySection(this.getLeft(), this.getTop());
                    // A cancelled or outside gesture still goes through the drop logic, so the
                    // stone lands or snaps back instead of staying where the finger left it.
                    parent.enableTouchEventForStones();
                    break;

                case MotionEvent.ACTION_OUTSIDE:
                    // Dokunma görünümün dışında gerçekleşti
                    tryCanStoneDropInAnySection(this.getLeft(), this.getTop());
                    parent.enableTouchEventForStones();
                    break;

                case MotionEvent.ACTION_UP: // Dokunma bitti
                    // Küçük ok gizle
                    if (((OkeyGame) parent).isSmallArrowVisible()) {
                        ((OkeyGame) parent).setSmallArrowVisibilty(View.GONE);
                    }
                    arrowLeft = 0;
                    arrowTop = 0;

                    // Hareket miktarını hesapla
                    float diffX = x - event.getRawX();
                    float diffY = y - event.getRawY();

                    // Joker taş için çift tıklama kontrolü
                    if (stoneModel.isJoker && movingCount < 8 && Math.abs(diffX) <= 4 * OkeyApplication.getMetrics(context).density
                            && Math.abs(diffY) <= 4 * OkeyApplication.getMetrics(context).density) {

                        // A release counts as a tap only with fewer than 8 move events and at most
                        // 4 dp of travel on each axis; at density 3 that is 12 px. The first tap
                        // stores its time, and a valid second press plus release flips the stone.
                        // Any other combination resets both flags.
                        if (!isFirstClicked) {
                            firstClickTime = System.currentTimeMillis();
                            isFirstClicked = true;
                        } else if (isFirstClicked && !isSecondClicked) {
                            isFirstClicked = false;
                            isSecondClicked = false;
                        } else if (isSecondClicked) {
                            isFirstClicked = false;
                            isSecondClicked = false;

                            // Çift tıklama yapıldı, taşı çevir
                            int animTime = BaseStoneView.TRANSITION_DURATION;
                            Animations.animateFlip(this, animTime / 2, animTime / 4);
                        }
                    }
                    tryCanStoneDropInAnySection(this.getLeft(), this.getTop());
                    // Taşı eski boyutuna getir veya eldeki taşsa küçük boyuta
                    if (this.section.getType() == Section.REVERSE_SECTION_TYPE) {
                        // 0.9 restores the scale that type 0 stones were given at construction.
                        Animations.animateScale(this, 0.9f, 100, 0);
                    } else {
                        Animations.animateScale(this, 1f, 100, 0);
                    }
                    parent.enableTouchEventForStones();
                    // The shown total is recomputed after every release, whether or not the stone
                    // moved.
                    int myTotalValue = GroupStonesAI.getTotalValueOfGroups(GroupStonesAI.getMyGroups(parent.getSections(), false));
                    ((OkeyGame) parent).generateTotalValue(myTotalValue);
                    changeBackgroundLayout();
                    break;
            }

            invalidate();
            return true;
        }

        // Değilse false döndür (taş kontrolü kapalı)
        return false;
    }

    /**
     * Delta değerlerini ayarlar, parmağın taşın neresinden tutulduğunu belirler
     */
    public void setDelta(int X, int Y) {
        // The delta is the grab offset. Grabbing at raw x 520 when leftMargin is 500 gives 20, so
        // a move to 600 sets the margin to 580 and the stone keeps its place under the finger.
        _xDelta = (X - layoutParams.leftMargin);
        _yDelta = (Y - layoutParams.topMargin);
    }

    /**
     * Taşın layout parametrelerini ayarlama
     */
    public void setStoneLayoutParams() {
        layoutParams = (new FrameLayout.LayoutParams(parent.stoneWidth, parent.stoneHeight));
        layoutParams.leftMargin = startX;
        layoutParams.topMargin = startY;
        this.setLayoutParams(layoutParams);
        startX = layoutParams.leftMargin;
        startY = layoutParams.topMargin;
    }

    /**
     * Taşın herhangi bir bölüme bırakılıp bırakılamayacağını kontrol eden metot
     */
    public boolean tryCanStoneDropInAnySection(int currentX, int currentY) {
        // Taşı hareket ettirme izni var mı kontrol et
        if (!canMoveStoneFromSection()) {
            return false;
        }

        // Taşın merkez koordinatlarını hesapla
        int stoneCenterX = currentX + (parent.stoneWidth / 2);
        int stoneCenterY = currentY + (parent.stoneHeight / 2);

        int xSpace = 0;
        int ySpace = 0;

        // Tüm bölümleri tara
        ArrayList<Section> sections = parent.getSections();
        for (int i = 0; i < sections.size(); i++) {
            // This local section shadows the field. Inside the loop, section is the candidate
            // target and this.section is the cell the dragged stone belongs to; swapping them
            // changes which cells are compared.
            Section section = sections.get(i);
            Coordinate coordinate = section.getCoordinate();

            // Bölümün merkez koordinatlarını hesapla
            int sectionLeft = coordinate.x + parent.stoneWidth / 2;
            int sectionTop = coordinate.y + parent.stoneHeight / 2;

            // Hassasiyet değerleri
            float sensitivityX = 1.2f;
            float sensitivityY = 1.4f;

            // Each section gets a tolerance box around an anchor point. With a 60 x 80 stone, a
            // type 3 section with category index 0 accepts 50 px sideways and 57 px vertically (60
            // / 1.2, 80 / 1.4). Other plain sections accept 30 and 40.
            if (section.getType() == Section.DROPPED_DISABLE_SECTION_TYPE
                    && section.getCategoryIndex() == 0) {
                xSpace = (int) (parent.stoneWidth / sensitivityX);
                ySpace = (int) (parent.stoneHeight / sensitivityY);
            } else if (section.getType() == Section.OWN_SECTION_TYPE) {

                // Alt ve üst kat için farklı Y hassasiyeti
                if (section.getFloor() == 0) {
                    ySpace = (int) (parent.stoneHeight * 0.75f);
                    sectionTop = coordinate.y + parent.stoneHeight / 4;
                } else {
                    ySpace = parent.stoneHeight;
                    sectionTop = coordinate.y + parent.stoneHeight;
                }

                // Grup başlangıç ve bitiş bölmeleri için farklı X hassasiyeti
                if (section.getCategoryIndex() == 0) {
                    xSpace = (int) (parent.stoneWidth * sensitivityX);
                    sectionLeft = coordinate.x;
                } else if (section.getCategoryIndex() == 15) {
                    xSpace = (int) (parent.stoneWidth * sensitivityX);
                    sectionLeft = coordinate.x + parent.stoneWidth;
                } else {
                    xSpace = parent.stoneWidth / 2;
                    sectionLeft = coordinate.x + parent.stoneWidth / 2;
                }
            } else {
                xSpace = parent.stoneWidth / 2;
                ySpace = parent.stoneHeight / 2;
            }

            // Taşın bölümle olan mesafesini hesapla
            int distanceX = sectionLeft - stoneCenterX;
            int distanceY = sectionTop - stoneCenterY;

            // Taşın mesafesi bölmeye yeterince yakın mı kontrol et
            if (Math.abs(distanceX) <= xSpace
                    && Math.abs(distanceY) <= ySpace) {
                // Taş bırakılamıyorsa veya oyuncunun taş açması gerekiyorsa uyar
                if (!canDropTheStone
                        && section.getIndex() == Section.DROPPED_DISABLE_SECTION_START_ID
                        || parent.getPlayers().size() > 0
                        && parent.getPlayers().get(OkeyGame.OWN_TURN).isNeedOpenStones()
                        && section.getIndex() == Section.DROPPED_DISABLE_SECTION_START_ID) {
                    BaseGameActivity.showToast(context, "Yerden \u00e7ekilen ta\u015f\u0131 a\u00e7mal\u0131s\u0131n yada i\u015flemelisin!", Toast.LENGTH_LONG);
                    dropStoneAnimation(startX, startY, true, false);
                    return false;
                }

                // Aynı konuma bırakmaya çalışıyorsa iptal et
                if (section.getCoordinate().x == this.section.getCoordinate().x
                        && section.getCoordinate().y == this.section.getCoordinate().y) {
                    dropStoneAnimation(startX, startY, true, false);
                    return false;
                }

                // Taşı bırakmak için izin var mı kontrol et
                if (canDropStoneToSection(section)) {
                    // Hedef bölüm istakada ve doluysa komşu ya da en yakın boş hücreye yerleştir
                    if (section.getType() == Section.OWN_SECTION_TYPE
                            && section.getStones().size() != 0) {
                        // targetSectionIndex turns the target cell into an index into
                        // parent.getSections() as categoryIndex + 9 + floor * 16. For example,
                        // category 3 on floor 1 gives 3 + 9 + 16 = 28, so the neighbours looked up
                        // are sections 27 and 29.
                        int floor = section.getFloor();
                        int targetSectionIndex = section.getCategoryIndex() + Section.OWN_SECTION_START_ID + floor * BaseOkeyGame.STONE_COUNT_IN_ONE_FLOOR;

                        // Sağa hareket mi sola hareket mi kontrolü yapılıyor
                        if (distanceX < 0) { // right
                            int rightIndex = targetSectionIndex + 1;

                            // By that formula, 25 and 41 are one step past category 15 on floor 0
                            // (index 24) and floor 1 (index 40). The right-neighbour lookup
                            // therefore never leaves the target's own run of cells.
                            if (rightIndex != 41 && rightIndex != 25) {
                                // Sağ komşu hücreyi kontrol et
                                Section rightCellSection = sections.get(rightIndex);

                                // Eğer sağ komşu boşsa veya bıraktığım bölümse
                                if (rightCellSection.getStones().size() == 0 || (rightCellSection.getCoordinate().x == this.section.getCoordinate().x
                                        && rightCellSection.getCoordinate().y == this.section.getCoordinate().y)) {
                                    dropStone(rightCellSection, this.section);
                                    return true;
                                }
                            }
                        } else { // left
                            int leftIndex = targetSectionIndex - 1;

                            // Likewise, 8 and 24 are one step before category 0 on floor 0 (index
                            // 9) and floor 1 (index 25). The left-neighbour lookup stops at the
                            // run's first cell.
                            if (leftIndex != 8 && leftIndex != 24) {
                                // Sol komşu hücreyi kontrol et
                                Section leftCellSection = sections.get(leftIndex);

                                // Eğer sol komşu boşsa veya bıraktığım bölümse
                                if (leftCellSection.getStones().size() == 0 || (leftCellSection.getCoordinate().x == this.section.getCoordinate().x
                                        && leftCellSection.getCoordinate().y == this.section.getCoordinate().y)) {
                                    dropStone(leftCellSection, this.section);
                                    return true;
                                }
                            }
                        }

                        // Sağ ve sol en yakın boş hücreyi bul
                        int rightMostStoneIndex = 1000;
                        int leftMostStoneIndex = 100;

                        boolean canRightMost = false;
                        boolean canLeftMost = false;

                        for (int h = 0; h < parent.getSections().size(); h++) {
                            Section rackSection = parent.getSections().get(h);

                            // Only type 2 cells on the target's floor take part. Cells with a
                            // higher category index count as right, all others as left. The
                            // occupied target itself falls on the left side but is skipped because
                            // it holds stones.
                            if (rackSection.getType() == Section.OWN_SECTION_TYPE
                                    && rackSection.getFloor() == floor) {

                                if (section.getCategoryIndex() < rackSection.getCategoryIndex()) { // Sağ kareler
                                    if (rackSection.getStones().size() == 0 || (rackSection.getCoordinate().x == this.section.getCoordinate().x
                                            && rackSection.getCoordinate().y == this.section.getCoordinate().y)) {
                                        if (Math.abs(rightMostStoneIndex - section.getCategoryIndex()) > Math.abs(rackSection.getCategoryIndex() - section.getCategoryIndex())) {
                                            rightMostStoneIndex = rackSection.getCategoryIndex();
                                        }
                                        canRightMost = true;
                                    }
                                } else { // Sol kareler
                                    if (rackSection.getStones().size() == 0 || (rackSection.getCoordinate().x == this.section.getCoordinate().x
                                            && rackSection.getCoordinate().y == this.section.getCoordinate().y)) {
                                        if (Math.abs(leftMostStoneIndex - section.getCategoryIndex()) > Math.abs(rackSection.getCategoryIndex() - section.getCategoryIndex())) {
                                            leftMostStoneIndex = rackSection.getCategoryIndex();
                                        }
                                        canLeftMost = true;
                                    }
                                }
                            }
                        }

                        // Hareket yönüne göre sütun kaydırma işlemi yap
                        if (distanceX > 0) { // right
                            if (canRightMost) {
                                parent.swipeStonesToRight(section, rightMostStoneIndex, floor);
                                dropStone(section, this.section);
                            } else if (canLeftMost) {
                                Section leftSection = sections.get(targetSectionIndex - 1);
                                parent.swipeStonesToLeft(leftSection, leftMostStoneIndex, floor);
                                dropStone(leftSection, this.section);
                            } else {
                                dropStoneAnimation(startX, startY, true, false);
                            }
                        } else { // left
                            // This is the mirror case: swipe into the nearest empty cell on the
                            // left, otherwise take the right neighbour and swipe right, otherwise
                            // snap back.
                            if (canLeftMost) {
                                parent.swipeStonesToLeft(section, leftMostStoneIndex, floor);
                                dropStone(section, this.section);
                            } else if (canRightMost) {
                                Section rightSection = sections.get(targetSectionIndex + 1);
                                parent.swipeStonesToRight(rightSection, rightMostStoneIndex, floor);
                                dropStone(rightSection, this.section);
                            } else {
                                dropStoneAnimation(startX, startY, true, false);
                            }
                        }
                    } else {
                        if (section.getType() == Section.DROPPED_DISABLE_SECTION_TYPE) {

                            // A type 3 drop needs turn 0 and step 1. Otherwise the device vibrates
                            // when that preference is on, a toast explains why, and the stone
                            // returns.
                            if (parent.getTurn() != OkeyGame.OWN_TURN) {
                                if (PreferencesUtils.getPreferredVibration(context)) {
                                    Utils.vibrate(context);
                                }
                                BaseGameActivity.showToast(context, context.getString(R.string.notYourTurn), Toast.LENGTH_LONG);
                                dropStoneAnimation(startX, startY, true, false);
                                return false;
                            } else if (parent.getTurn() == OkeyGame.OWN_TURN && parent.getStep() != BaseOkeyGame.DROP_STEP) {
                                if (PreferencesUtils.getPreferredVibration(context)) {
                                    Utils.vibrate(context);
                                }
                                BaseGameActivity.showToast(context, context.getString(R.string.youMustTakeStoneFirst), Toast.LENGTH_LONG);
                                dropStoneAnimation(startX, startY, true, false);
                                return false;
                            }
                        } else if (section.getType() == Section.REVERSE_SECTION_TYPE) {
                            // Elde birden fazla taş varsa
                            if (parent.getPlayers().get(OkeyGame.OWN_TURN).getStones().size() > 1) {
                                if (PreferencesUtils.getPreferredVibration(context)) {
                                    Utils.vibrate(context);
                                }
                                BaseGameActivity.showToast((BaseGameActivity) context, "Elinizde tek ta\u015f kalmal\u0131!", Toast.LENGTH_LONG);
                                dropStoneAnimation(startX, startY, true, false);
                                return false;
                            }
                        }
                        // Taşı normal şekilde yerleştir
                        dropStone(section, this.section);
                    }

                    return true;
                }

                // Taşın bırakılamayacağı bir bölüme denk geldi, taramayı bitir
                break;
            }
        }

        // İşlenmiş taşlarla etkileşim kontrol ediliyor
        if (parent.getTurn() == OkeyGame.OWN_TURN
                && ProcessStonesAI.canStoneProcess(parent, stoneModel)) {
            // This point is reached only when no section accepted the drop. Processed areas are
            // tried only on turn 0 for a stone that ProcessStonesAI reports as processable. Here
            // the hit point is the stone's top-left corner, not its centre as in the scan above.
            // Any exception while reading the groups sends the stone back instead of leaving it
            // mid-screen.
            try {
                // Taş işlenmiş taş alanının sınırları içinde mi kontrol et
                SectionGroup verticalSectionGroup = parent.getProcessedStraightSections().get(0);
                Section topVertical = verticalSectionGroup.sections.get(0);
                // Quick bounding box: the first straight section gives the top-left corner, and
                // section 1 of twin group 32 plus one processed stone size gives the bottom-right.
                // Points outside it skip both group loops.
                if (topVertical.getCoordinate().x - currentX <= 0
                        && parent.getProcessedTwinSections().get(32)
                        .sections.get(1).getCoordinate().x
                        + parent.getProcessedStoneWidth() - currentX >= 0) {
                    if (topVertical.getCoordinate().y - currentY <= 0
                            && parent.getProcessedTwinSections().get(32)
                            .sections.get(1).getCoordinate().y
                            + parent.getProcessedStoneHeight() - currentY >= 0) {

                        // Yerleştirme alanlarında mı kontrol ediliyor
                        for (int i = 0; i < parent.getProcessedStraightSections().size(); i++) {
                            ArrayList<Section> sectionGroup = parent.getProcessedStraightSections().get(i).sections;

                            for (int j = 0; j < sectionGroup.size(); j++) {
                                Section section = sectionGroup.get(j);
                                Coordinate coordinate = section.getCoordinate();

                                // Bölümün koordinatlarını hesapla
                                int sectionLeft = coordinate.x;
                                int sectionTop = coordinate.y;
                                int sectionRight = sectionLeft + parent.getProcessedStoneWidth();
                                int sectionBottom = sectionTop + parent.getProcessedStoneHeight();

                                // Taşın bölümle kesişip kesişmediğini kontrol et
                                if (sectionLeft - currentX <= 0) {
                                    if (sectionRight - currentX >= 0) {
                                        if (sectionTop - currentY <= 0) {
                                            if (sectionBottom - currentY >= 0) {
                                                // Processing requires step 1; before that, a toast
                                                // is shown and the stone snaps back. On success,
                                                // this method does not send the stone back to
                                                // startX/startY.
                                                if (parent.getStep() != BaseOkeyGame.DROP_STEP) {
                                                    BaseGameActivity.showToast(context, "\u00d6nce ta\u015f \u00e7ekmelisiniz!", Toast.LENGTH_LONG);
                                                    dropStoneAnimation(startX, startY, true, false);
                                                    return false;
                                                } else {
                                                    // The boolean argument is false for straight groups
                                                    // and true for twin groups; i and j are the group
                                                    // and cell that were hit. After a success, the
                                                    // processable marks and the shown total are
                                                    // refreshed.
                                                    if (ProcessStonesAI.processStoneThisLine(context, parent, false, i, j, stoneModel)) {
                                                        ProcessStonesAI.signWhichStonesCanProcess(parent);

                                                        int myTotalValue = GroupStonesAI.getTotalValueOfGroups(
                                                                GroupStonesAI.getMyGroups(parent.getSections(), false));
                                                        ((OkeyGame) parent).generateTotalValue(myTotalValue);
                                                        return true;
                                                    } else {
                                                        dropStoneAnimation(startX, startY, true, false);
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Yatay takımlarda yerleştirme alanı kontrolü
                        for (int i = 0; i < parent.getProcessedTwinSections().size(); i++) {
                            ArrayList<Section> sectionGroup = parent.getProcessedTwinSections().get(i).sections;

                            for (int j = 0; j < sectionGroup.size(); j++) {
                                Section section = sectionGroup.get(j);
                                Coordinate coordinate = section.getCoordinate();

                                // Bölümün koordinatlarını hesapla
                                int sectionLeft = coordinate.x;
                                int sectionTop = coordinate.y;
                                int sectionRight = sectionLeft + parent.getProcessedStoneWidth();
                                int sectionBottom = sectionTop + parent.getProcessedStoneHeight();

                                // Taşın bölümle kesişip kesişmediğini kontrol et
                                if (sectionLeft - currentX <= 0) {
                                    if (sectionRight - currentX >= 0) {
                                        if (sectionTop - currentY <= 0) {
                                            if (sectionBottom - currentY >= 0) {
                                                if (parent.getStep() != BaseOkeyGame.DROP_STEP) {
                                                    BaseGameActivity.showToast(context, "\u00d6nce ta\u015f \u00e7ekmelisiniz!", Toast.LENGTH_LONG);
                                                    dropStoneAnimation(startX, startY, true, false);
                                                    return false;
                                                } else {
                                                    if (ProcessStonesAI.processStoneThisLine(context, parent, true, i, j, stoneModel)) {
                                                        ProcessStonesAI.signWhichStonesCanProcess(parent);

                                                        int myTotalValue = GroupStonesAI.getTotalValueOfGroups(
                                                                GroupStonesAI.getMyGroups(parent.getSections(), false));
                                                        ((OkeyGame) parent).generateTotalValue(myTotalValue);

                                                        return true;
                                                    } else {
                                                        dropStoneAnimation(startX, startY, true, false);
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                dropStoneAnimation(startX, startY, true, false);
                return false;
            }
        }

        // Hiçbir alana yerleştirilemedi, taşı başlangıç pozisyonuna geri döndür
        dropStoneAnimation(startX, startY, true, false);
        return false;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    /**
     * canDropTheStone starts true in every constructor. While it is false, a drop onto a section
     * whose getIndex() is 3 is refused with a toast.
     */
    public boolean isCanDropTheStone() {
        return canDropTheStone;
    }

    public void setCanDropTheStone(boolean canDropTheStone) {
        this.canDropTheStone = canDropTheStone;
    }
}
