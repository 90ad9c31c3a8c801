/*
 * Builds an introduction screen from fixed Persian text. It shows either an instructor biography
 * or a lesson description, chosen by the "intro_mode" intent extra. Static string fields on
 * HaamimApps pick which text set is shown. Each branch fills a list of IntroBox title/item groups,
 * hands it to setBoxes, which inflates one card per group into the boxList container, and then
 * writes the screen title into mainTitle. After the branches, onCreate sets up the toolbar and
 * drawer the same way on every path, with a title that depends only on the mode.
 */
package com.dormerio;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerio.util.HaamimApps;
import com.dormerio.util.IntroBox;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

import java.util.LinkedList;
import java.util.List;

/**
 * An activity with no fields; everything it shows is rebuilt in onCreate from literals, so a
 * configuration change that recreates it simply builds the same views again.
 */
public class IntroductionsActivity extends AppCompatActivity
{
	/**
	 * Reads the mode, hides the image area the other mode does not use, and then selects a content
	 * set. The selection tests HaamimApps fields against the literal "talavat" in a fixed order,
	 * and the first match wins. On every path setBoxes runs at most once, so cards are never
	 * duplicated. If no field matches, no cards are added and mainTitle keeps whatever text the
	 * layout gives it. The toolbar is configured last, regardless of which branch ran.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById call below; otherwise those lookups
		// return null.
		setContentView(R.layout.activity_introductions);
		TextView tv = findViewById(R.id.mainTitle);
		// The primary typeface is applied to the title once here; setBoxes applies the same
		// typeface to each card title and item separately.
		tv.setTypeface(Util.getPrimaryTypeFace(this));

		// Assigned only inside the branches that build content; paths that match nothing never
		// read it.
		List<IntroBox> introBoxes;
		// A missing extra yields the default 0, which means instructor mode. Any other value, not
		// just 1, selects lesson mode. For example, 2 also goes to the else branch.
		int introMode = getIntent().getIntExtra("intro_mode", 0);

		// Mode 0 is the instructor biography: the lesson image is removed with GONE so it takes no
		// space, and the instructor image box stays visible.
		if(introMode == 0)
		{
			findViewById(R.id.lessonImage).setVisibility(View.GONE);

			// The literal-first equals returns false when the field is null, so unset HaamimApps
			// fields never throw here. This branch keeps the layout's default instructor image,
			// because it never calls setImageResource.
			if ("talavat".equals(HaamimApps.namaz))
			{
				// Every instructor set below has the same five headings in the same order: birth
				// year and place, education, teachers, cultural/academic record, and publications.
				introBoxes = new LinkedList<>();
				List<String> items;
				IntroBox introBox;

				// A new list is created before each box, so no two IntroBox objects are handed the
				// same list instance, whatever IntroBox does with it.
				items = new LinkedList<>();
				items.add("1340 / تهران");
				// The trailing space in this title is part of the displayed string; some other
				// titles end with a colon and no space, and the code keeps both forms.
				introBox = new IntroBox("سال و محل تولد: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("اخذ مدرک دیپلم در رشته علوم تجربی سال 1358");
				items.add("ورود به حوزه علمیه قائم (ع) چیذر: سال 1359");
				items.add("کارشناسی: الهیات سال 1366");
				items.add("کارشناسی ارشد: الهیات گرایش علوم قرآنی سال 1369 از دانشگاه تهران");
				items.add("دکتری: دانشگاه آزاد واحد علوم و تحقیقات سال 1379 در همان رشته و گرایش");
				introBox = new IntroBox("سوابق تحصیلی:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("مرحوم آقای دکتر گرجی: مکاسب (به غیر از مکاسب محرمه) و نیز بیشتر  کفایه");
				items.add("استاد کیانی و استاد بهاری: علم تجوید و بخشی از علم قرائات در سال 1352");
				items.add("حجت الاسلام و المسمین علیرضا نادری");
				items.add("حجت الاسلام و المسلمین مهدی نادری");
				introBox = new IntroBox("برخی استادان:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add(" تدریس تجوید: از حدود سال 1355");
				items.add("نویسندگی و اجرای برنامه قرآنی «به سوی نور» برای گروه کودک و نوجوان شبکه 1 سیما سال 1360");
				items.add("همکاری و اجرای برنامه در رادیو قرآن از سال 1388 تا کنون");
				items.add("داوری مسابقات کشوری و بین المللی قرآن در دوره های مختلف");
				items.add("عضو واحد تحقیقات «مرکز طبع و نشر قرآن کریم» وابسته به دفتر مقام معظم رهبری");
				items.add("عضو گروه\u00ad عربی دفتر تحقیقات و تالیف کتب درسی وزارت آموزش و پرورش و  همکاری در تالیف کتب عربی مقطع راهنمایی و دبیرستان در اوایل دهه 60");
				items.add("عضو هیات علمی دانشکده الهیات داشگاه آزاد واحد تهران ـ شمال از سال 1374");
				items.add("همکاری با دانشکده «اصول الدین» مرحوم علامه عسگری از  سال 1383تا 1389");
				items.add("عضو هیأت علمی دانشگاه قرآن و حدیث");
				introBox = new IntroBox("سوابق علمی فرهنگی:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("رساله دکتری: «سیر تحول تاریخی رسم الخط قرآن از آغاز تا کنون» به راهنمایی مرحوم آیت الله معرفت و مشاوره آقای دکتر حجتی.");
				items.add("مقاله\u00ad «جزء» دانشنامه جهان اسلام.");
				items.add("مقاله\u00ad\u00adای تحت عنوان « تاثیر خط در پیدایش قرائات» در مجله تحقیقات اسلامی.");
				items.add("تحقیق و ترجمه نسخه\u00adای خطی و ظاهراَ منحصر به فرد از رساله ابن‌سراج در رسم و ضبط / مجله بین المللی مطالعات و تحقیقات نسخه\u00adهای خطیِ «نامه بهارستان». سال 1389در «آیین بزرگداشت حامیان نسخ خطی» سازمان اسناد و کتابخانه ملی و دریافت جایزه مصحح برگزیده.");
				items.add("ترجمه زیارت عاشورا همراه با توضیحات لغوی ـ تاریخی.");
				items.add("ترجمه زیارت حضرت ابو الفضل (ع) همرا با توضیحات لغوی.");
				items.add("تجوید آسان. (سطح مقدماتی تجوید)");
				items.add("ترجمه جلد اول کتاب « عیون اخبار الرضا (ع) » با همکاری مرحوم استاد غفاری.");
				items.add("تصحیح متن بعضی از مجلدات کتاب «من لایحضره الفقیه» زیر نظر مرحوم استاد غفاری");
				items.add("کتاب «بررسی علمی ـ تطبیقی رسم المصحف و ضبط المصحف». با همکاری آقایان: صدری، فاضلی، رحیمی، اکبری؛ مرکز طبع و نشر قرآن کریم.");
				items.add("بازنگری کل مواضع و علائم وقف در قرآن کریم ـ طی حدود 4 سال ـ  واحد تحقیقات مرکز طبع و نشر.");
				items.add("بررسی و بازنگری خط و علائم قرآن کریم در مرکز فوق الذکر که حاصل آن چاپ قرآن با خط کم علامت و سهل القرائه گردید که در تیراژ وسیع به دفعات چاپ شده است.");
				items.add("بازنگری بخش وقف و ابتدا از حواشی مصحفی که تحت عنوان «مصحف مُحشّی» توسط شورای عالی قرآن تهیه و چاپ گردیده است.");
				items.add("ترجمة اجزاء 26، 27، 28، 29 و 30 قرآن کریم همراه با شرح کلمات و توضیحات لغوی ـ ادبی که در یک مجلد چاپ شده است، این کارـ یعنی ترجمه کل قرآن همراه با شرح کلمات ـ  به شکل یک پروژه با همکاری واحد تحقیقات مرکز طبع و نشرقرآن در حال انجام است.");
				introBox = new IntroBox("مقالات و کتابها و پروژه\u00adها:", items);
				introBoxes.add(introBox);

				// Cards are added in list order, so the order of the add calls above is the order
				// on screen.
				setBoxes(introBoxes);
				// In instructor mode the title TextView shows the instructor's name; the toolbar
				// title set at the end carries the generic heading.
				tv.setText("جناب آقای دکتر فرهاد نیک‌نام");
			}
			else if(!("talavat".equals(HaamimApps.rookhani)|| "talavat".equals(HaamimApps.talavat)))
			{
				// Reached only when neither rookhani nor talavat equals "talavat". For example,
				// with namaz null, rookhani null and tajvid "talavat", the outer test is !(false
				// || false) = true and this inner test is true. With all fields null the outer
				// test is still true but this one is false, so nothing is added. Both the tajvid
				// and telavatziba courses share this instructor.
				if("talavat".equals(HaamimApps.tajvid) || "talavat".equals(HaamimApps.telavatziba))
				{
					ImageView imageView = findViewById(R.id.instroctorImage);
					// Replaces the layout's default instructor picture. Only this branch and the
					// rookhani/talavat branch below swap it.
					imageView.setImageResource(R.drawable.ostad_tajvid);

					introBoxes = new LinkedList<>();
					List<String> items;
					IntroBox introBox;

					items = new LinkedList<>();
					items.add("۱۳۳۲ / تهران");
					introBox = new IntroBox("سال و محل تولد: ", items);
					introBoxes.add(introBox);

					items = new LinkedList<>();
					items.add("اخذ مدرک دیپلم طبیعی: سال ۱۳۵۰");
					items.add("فارغ‌التحصیل رشته فیزیوتراپی از دانشکده پزشکی دانشگاه تهران: سال ۱۳۵۴");
					introBox = new IntroBox("سوابق تحصیلی:", items);
					introBoxes.add(introBox);

					items = new LinkedList<>();
					items.add("استاد شهابی");
					items.add("ناصر بهاری");
					items.add("منصور وحیدی");
					items.add("حاج آقای شریفی");
					introBox = new IntroBox("برخی استادان:", items);
					introBoxes.add(introBox);

					items = new LinkedList<>();
					items.add("تدریس تجوید در آموزش و پرورش (دوره‌اى و مقطعى)");
					items.add("تدریس تجوید در ارتش جمهورى اسلامى، جهاد سازندگى، سازمان تبلیغات اسلامى و دارالتحفیظ قرآن کریم");
					items.add("برگزاری جلسات آموزش تجوید خواهران");
					items.add("عضویت در هیئت امنای سازمان دارالقرآن الکریم");
					items.add("کارشناسی برنامه‌های قرآنی صدا و سیما");
					items.add("پایه‌گذاری هیئت‌های اعزامی قاریان به کشورهای عربستان، سودان، تانزانیا، آلمان، فرانسه، برزیل، آرژانتین، مالزی، سنگاپور، سوریه، تایلند، بنگلادش و غیره");
					items.add("مدیریت مؤسسه قرآنی احسن‌ الحدیث");
					items.add("داوری مسابقات کشوری و بین‌المللی قرآن در دوره‌های مختلف");
					introBox = new IntroBox("سوابق علمی فرهنگی:", items);
					introBoxes.add(introBox);

					items = new LinkedList<>();
					items.add("نرم‌افزار قرآنی «المائده ۲» در زمینه آموزش تجوید (سطح ۱)");
					items.add("نرم‌افزار قرآنی «مروارید» در زمینه آموزش تجوید (سطح ۲)");
					introBox = new IntroBox("مقالات، کتاب‌ها و پروژه‌ها:", items);
					introBoxes.add(introBox);

					setBoxes(introBoxes);
					// Sets the name only after setBoxes, the same order as the other branches; the
					// two calls touch different views, so the order does not change the result.
					tv.setText("جناب آقای دکتر کاوه رستمی");
				}
			}
			else
			{
				// Reached when rookhani or talavat equals "talavat" and namaz does not. For
				// example, talavat = "talavat" with namaz null gives !(false || true) = false, so
				// control lands here. Both courses therefore show the same instructor.
				ImageView imageView = findViewById(R.id.instroctorImage);
				imageView.setImageResource(R.drawable.ostad_rookhani);

				introBoxes = new LinkedList<>();
				List<String> items;
				IntroBox introBox;

				items = new LinkedList<>();
				// The numbers in these strings are written with Persian digits, while the earlier
				// branch writes them with Latin digits. They are plain text and are never parsed.
				items.add("۱۳۴۷ / تهران");
				introBox = new IntroBox("سال و محل تولد: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("کارشناسی: الهیات: سال ۱۳۷۸");
				introBox = new IntroBox("سوابق تحصیلی:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("داوود فرهمند");
				items.add("جمشید یزدانی");
				items.add("پرویز عطایی");
				introBox = new IntroBox("برخی استادان:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("شرکت در مسابقات جلسات قرآنى شهر تهران و کسب رتبه دوم: ۱۳۶۵");
				items.add("شرکت در مسابقات قرآنی نیروهاى بسیجى کشور و کسب رتبه اول: ۱۳۶۹");
				items.add("شرکت در مسابقات قرآن جانبازان کشور و کسب رتبه اول: ۱۳۷۱");
				items.add("شرکت در مسابقات سراسرى حفظ اوقاف و کسب رتبه سوم: ۱۳۷۱");
				items.add("شرکت در مسابقات بین‌المللى مالزى و کسب رتبه اول: ۱۳۷۱");
				items.add("تدریس صوت و لحن در جلسات قرآنى حرم حضرت عبدالعظیم حسنی (ع)");
				items.add("تدریس صوت و لحن به دانشجویان تربیت معلم (چندین دوره)");
				items.add("فعالیت در سازمان دارالقرآن به مدت ۴ سال");
				items.add("فعالیت در امور فرهنگی قرآنی حرم حضرت عبدالعظیم حسنی (ع)");
				items.add("مسؤولیت مؤسسه قرآنی در کشور آلبانی: ۱۳۷۹");
				items.add("داوری مسابقات کشوری و بین‌المللی قرآن در دوره‌های مختلف");
				introBox = new IntroBox("سوابق علمی فرهنگی:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("جزوه آموزش قرآن کریم که همراه ۴ نوار به زبان آلبانیایی ترجمه و در اختیار مسلمانان آن کشور قرار گرفته است");
				items.add("کتاب آموزش روخوانی قرآن با همکاری مرکز آموزش قرآن آستان حضرت عبدالعظیم حسنی (ع)");
				introBox = new IntroBox("مقالات، کتاب‌ها و پروژه‌ها:", items);
				introBoxes.add(introBox);

				setBoxes(introBoxes);
				tv.setText("جناب آقای بهروز سلیمانی");
			}
		}
		else
		{
			// In lesson mode the whole instructor image box is hidden, and lessonImage stays
			// visible, showing either its layout default or the drawable set by a branch.
			findViewById(R.id.instructorImageBox).setVisibility(View.GONE);

			// Lesson branches are tested in this order: namaz, rookhani, tajvid, talavat,
			// telavatziba. If more than one field equals "talavat", the earliest in that order
			// decides the content.
			if ("talavat".equals(HaamimApps.namaz))
			{
				// Every lesson set starts with the same four single-item boxes: topic, instructor
				// name, number of sessions and number of levels. These are followed by the
				// introduction, audience, syllabus headings and related lessons.
				introBoxes = new LinkedList<>();
				List<String> items;
				IntroBox introBox;

				items = new LinkedList<>();
				items.add("مرحله اول: آموزش صحیح‌خوانی و زیباخوانی الفاظ نماز");
				introBox = new IntroBox("موضوع درس:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("دکتر فرهاد نیک‌نام");
				introBox = new IntroBox("نام استاد: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// Session and level counts are display strings only. Nothing here computes or
				// checks them against the syllabus list length.
				items.add("۶ جلسه");
				introBox = new IntroBox("تعداد جلسات:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("۵ سطح");
				introBox = new IntroBox("تعداد سطوح: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// One item holds the whole multi-paragraph introduction. The \n sequences break it
				// into lines and blank-line paragraphs inside a single TextView, rather than
				// producing separate cards.
				items.add("نخستین گام برای بهره‌گیری از پیام محبت‌آمیز و زیبای الهی، آشنایی با متن این کتاب و درست خواندن الفاظ و عبارت‌های آن است. به‌جا آوردن واجباتی چون نماز و استفاده از فرصت‌های عبادی نیز جز با صحیح خواندن سوره‌هایی از قرآن ممکن نیست. در این میان، تلفظ درست سوره‌ حمد و سوره‌های کوچکی چون اخلاص، کمترین وظیفه‌ای است که هیچ مسلمانی نمی‌تواند نسبت به آن بی‌تفاوت باشد. این در حالی است که متأسفانه بسیاری از متدینان در قرائت بخش‌هایی از نماز دچار خطاهایی می‌شوند که بر اساس فتوای فقها نماز و حتی حج آنان را با خلل و بطلان مواجه می‌کند.\nبر این اساس بر تک‌تک ما واجب است از درست خواندن حمد و سوره و الفاظ واجب نماز اطمینان حاصل کنیم و برای بهبود قرائت آن بکوشیم.\n\nسامانه آموزش الکترونیکی حامیم به‌منظور بهره‌گیری بهینه از محتوای این دوره آموزشی در مسیر تعیین سطح کاربران و آموزش گام‌ به گام آنها در مسیر قرائت بهتر و زیباتر نماز، بخش تعیین سطح این دوره را در پنج مرحله تنظیم کرده که این مراحل عبارت است از:\nـ سطح یک: صحیح‌خوانی حمد و سوره \nبا توجه به نظر فقها در مورد حدود صحت شرعی تلفظ الفاظ نماز، برای گذراندن این سطح لازم است حروف خاصی (۹ حرف) که تلفظشان در فارسی با عربی متفاوت است، با لحن عربی قرائت شود. همچنین از بیان اشتباه کلمات که باعث تغییر معنا یا بی‌معنا شدن آن‌ها می‌گردد، اجتناب گردد.\nـ سطح دو: صحیح‌خوانی الفاظ واجب نماز\nبرای عبور از این مرحله کافی است همان نکات آموزش سطح اول رعایت شود منتها این‌بار باید آن موارد در قرائت الفاظ واجب نماز رعایت گردد.\nـ سطح سه: صحیح‌خوانی الفاظ مستحب نماز\nبرای دریافت تأییدیه این مرحله باز همان نکات سطح اول مدنظر است که باید در قرائت الفاظ مستحب نماز مد نظر قرار گیرند.\nـ سطح چهار: فصیح‌خوانی نماز\nدر این سطح از فراگیران انتظار می‌رود حرکات کوتاه و حروف خاص (۲ حرف) را با لحن عربی قرائت کنند. همچنین به قواعد مربوط به اعراب همزه وصل، التقای ساکنین، اشباع، وقف، تغلیظ و ترقیق لام لفظ جلاله و تفخیم راء دقت لازم را مبذول دارند.\nـ سطح پنج: زیباخوانی نماز (نکات تجویدی)\nبرای دریافت تأییدیه نهایی این مرحله لازم است علاوه بر رعایت لحن عربی حرکات و حروف، به قواعد مربوط به احکام حروف از قبیل احکام نون ساکن و تنوین، احکام میم ساکن، احکام مد (در حد علامت و کشش) توجه شود.");
				introBox = new IntroBox("معرفی:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("این دوره آموزشی جنبه عمومی دارد و علاوه بر آموزش گام به گام افراد مبتدی، تحصیل‌کردگان مسلط بر قرآن و نماز نیز از آن بهره خواهند برد.");
				introBox = new IntroBox("مخاطبان:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// Each syllabus heading is a separate item, so each becomes its own intro_box_item
				// row inside the same card.
				items.add("نماز درست (الفاظ واجب)");
				items.add("نماز پسندیده (الفاظ مستحب)");
				items.add("نماز زیبا(فصیح خوانی الفاظ)");
				items.add("نماز زیباتر(نکات تجویدی الفاظ");
				items.add("سایر خطاهای احتمالی در الفاظ نماز");
				introBox = new IntroBox("سرفصل ها", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("تلاوت بهتر");
				items.add("تلاوت زیبا");
				introBox = new IntroBox("دروس مرتبط", items);
				introBoxes.add(introBox);

				// This branch does not call setImageResource, so lessonImage keeps its layout
				// default here.
				setBoxes(introBoxes);
				tv.setText("عنوان درس: نماز بهتر");
			}
			else if("talavat".equals(HaamimApps.rookhani))
			{
				ImageView imageView = findViewById(R.id.lessonImage);
				// Sets the lesson picture. The talavat and telavatziba branches below use this
				// same drawable, and only the tajvid branch uses a different one.
				imageView.setImageResource(R.drawable.dars_rookhani);

				introBoxes = new LinkedList<>();
				List<String> items;
				IntroBox introBox;

				items = new LinkedList<>();
				items.add("آموزش قواعد درست‌خوانی و روان‌خوانی الفاظ قرآن");
				introBox = new IntroBox("موضوع درس:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("بهروز سلیمانی");
				introBox = new IntroBox("نام استاد:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("14 جلسه");
				introBox = new IntroBox("تعداد جلسات:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("4 سطح");
				introBox = new IntroBox("تعداد سطوح: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// As with the other introductions, the embedded \n marks a paragraph break inside
				// one item.
				items.add("درس روخوانی که اولین گام در مسیر تسلط بر قرائت قرآن کریم است، به آموزش قواعد پایه خواندن عبارات عربی می‌پردازد و اصولی چون شناسایی حروف و حرکات و تلفظ صحیح آنها را آموزش می‌دهد تا مخاطب را برای ورود به مراحل بعدی قرائت این کتاب آسمانی آماده کند.\nدر این درس که با همکاری مرکز آموزش قرآن آستان مقدس حضرت عبدالعظیم حسنی (علیه السلام) تولید شده است، استاد محترم تلاش کرده‌اند تجربیات طولانی خود را در زمینه تدریس قرآن با روشی جذاب و کاربردی در اختیار شما قرار دهند.");
				introBox = new IntroBox("معرفی: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("این دوره آموزشی جنبه عمومی دارد و برای همه کسانی که علاقمند به قرائت صحیح و زیبای قرآن باشند، مفید است.");
				introBox = new IntroBox("مخاطبان: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("آشنایی با شکل و تلفظ حروف عربی");
				items.add("آشنایی با حرکات کوتاه: کسره و ضمه");
				items.add("آشنایی با علامت سکون");
				items.add("آشنایی با حرکات کشیده: فتحه کشیده");
				items.add("آشنایی با حرکات کشیده: کسره کشیده و ضمه کشیده");
				items.add("آشنایی با مدّ و تشدید");
				items.add("آشنایی با تنوین: تنوین فتحه");
				items.add("آشنایی با تنوین: تنوین کسره و تنوین ضمه");
				items.add("آشنایی با همزه وصل");
				items.add("آشنایی با اشباع");
				items.add("آشنایی با حروف ناخوانا");
				items.add("آشنایی با وقف و انواع آن");
				items.add("آشنایی با حروف مقطعه");
				introBox = new IntroBox("سرفصل‌ها:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("دوره آموزشی نماز بهتر");
				items.add("تجوید و آواشناسی");
				introBox = new IntroBox("دروس مرتبط:", items);
				introBoxes.add(introBox);

				// The mainTitle text here starts with a fixed lesson-title prefix, followed by the
				// course name, in every lesson branch.
				setBoxes(introBoxes);
				tv.setText("عنوان درس: آموزش روخوانی قرآن کریم");
			}
			else if("talavat".equals(HaamimApps.tajvid))
			{
				ImageView imageView = findViewById(R.id.lessonImage);
				// The tajvid lesson is the only lesson branch that uses its own drawable instead
				// of the shared one.
				imageView.setImageResource(R.drawable.dars_tajvid);

				introBoxes = new LinkedList<>();
				List<String> items;
				IntroBox introBox;

				items = new LinkedList<>();
				items.add("آموزش قواعد زیباخوانی قرآن");
				introBox = new IntroBox("موضوع درس:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("دکتر کاوه رستمی");
				introBox = new IntroBox("نام استاد:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("۱۱ جلسه");
				introBox = new IntroBox("تعداد جلسات:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("۴ سطح");
				introBox = new IntroBox("تعداد سطوح: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("تجوید علمی است که با کمک آن می‌توانیم قرآن را زیبا بخوانیم. در این دانش مجموعه اصول و قواعد تلاوت زیبا و در عین حال صحیح الفاظ کتاب خدا مطابق با لهجه عربی فصیح گردآوری و ارائه شده است. نکاتی چون مخارج، صفات و احکام حروف و بعضی قواعد وقف و ابتدا و رموز سجاوندی از جمله این قواعد است.\nدر این درس که با همکاری مرکز آموزش الکترونیکی دانشگاه قرآن و حدیث تولید شده است، استاد محترم تلاش کرده‌اند تجربیات طولانی خود را در زمینه تدریس تجوید قرآن با روشی جذاب و کاربردی در اختیار شما قرار دهند");
				introBox = new IntroBox("معرفی: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// The trailing \n at the end of this audience text adds an empty last line inside
				// the item's TextView.
				items.add("این دوره آموزشی جنبه عمومی دارد و برای همه کسانی که علاقمند به قرائت زیبای قرآن باشند، مفید است.\nپیش‌نیاز این دوره، تسلط بر روخوانی و روان‌خوانی قرآن کریم است. در صورتی که هنوز بر روان‌خوانی قرآن تسلط ندارید، پیش از گذراندن این دوره در دوره‌های آموزشی روخوانی و روان‌خوانی شرکت کنید.\n");
				introBox = new IntroBox("مخاطبان: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("خلاصه‌ای از تاریخ قرآن");
				items.add("قرائت و مراتب آن");
				items.add("همزه وصل ـ همزه قطع");
				items.add("وقف و ابتدا");
				items.add("تلفظ صحیح حرکات و حروف");
				items.add("صفات اصلی حروف");
				items.add("صفات فرعی حروف");
				items.add("احکام تفخیم و ترقیق");
				items.add("احکام ادغام، مدّ و قصر");
				items.add("احکام میم و نون ساکنه و تنوین");
				introBox = new IntroBox("سرفصل‌ها:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("آموزش روخوانی قرآن کریم");
				items.add("دوره آموزشی نماز بهتر");
				introBox = new IntroBox("دروس مرتبط:", items);
				introBoxes.add(introBox);

				setBoxes(introBoxes);
				tv.setText("عنوان درس: تجوید و آواشناسی");
			}
			else if("talavat".equals(HaamimApps.talavat))
			{
				ImageView imageView = findViewById(R.id.lessonImage);
				// Same drawable as the rookhani lesson, so both courses show the same picture.
				imageView.setImageResource(R.drawable.dars_rookhani);

				introBoxes = new LinkedList<>();
				List<String> items;
				IntroBox introBox;

				items = new LinkedList<>();
				items.add("آموزش قواعد روخوانی، روان‌خوانی و فصیح‌خوانی الفاظ قرآن");
				introBox = new IntroBox("موضوع درس:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("بهروز سلیمانی");
				introBox = new IntroBox("نام استاد:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("۱۴ جلسه");
				introBox = new IntroBox("تعداد جلسات:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("۵ سطح");
				introBox = new IntroBox("تعداد سطوح: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// Longer than the rookhani introduction: it repeats that text and appends a
				// five-level breakdown, with embedded \n and a \t tab for layout inside one
				// TextView.
				items.add("درس تلاوت بهتر که اولین گام در مسیر تسلط بر قرائت قرآن کریم است، به آموزش قواعد پایه خواندن عبارات عربی می‌پردازد و اصولی چون شناسایی حروف و حرکات و تلفظ صحیح آنها را آموزش می‌دهد تا مخاطب را برای ورود به مراحل بعدی قرائت این کتاب آسمانی آماده کند.\nدر این درس که با همکاری مرکز آموزش قرآن آستان مقدس حضرت عبدالعظیم حسنی (علیه السلام) تولید شده است، استاد محترم تلاش کرده‌اند تجربیات طولانی خود را در زمینه تدریس قرآن با روشی جذاب و کاربردی در اختیار شما قرار دهند.\nسامانه آموزش الکترونیکی حامیم به‌منظور بهره‌گیری بهینه از محتوای این دوره آموزشی در مسیر تعیین سطح کاربران و آموزش گام‌ به گام آنها در مسیر تلاوت بهتر کتاب خداوند، بخش تعیین سطح این دوره را در پنج مرحله تنظیم کرده که این مراحل عبارت است از:\n\tـ سطح یک: روخوانی \nبرای گذراندن این سطح لازم است قواعد مربوط به حرکات کوتاه و کشیده، سکون، تشدید، تنوین و حروف ناخوانا رعایت شود.\nـ سطح دو: روان‌خوانی\nبرای عبور از این مرحله باید قواعد مربوط به مد (در حد علامت و کشش)، اعراب همزه وصل، التقای ساکنین، اشباع، وقف و حروف مقطعه مورد توجه باشد.\nـ سطح سه: روان‌خوانی پیشرفته\nبرای دریافت تأییدیه این مرحله باید قواعد دو سطح قبل در تلاوت آیاتی دشوارتر به‌خوبی رعایت شود.\nـ سطح چهار: فصیح‌خوانی \nدر این سطح از فراگیران انتظار می‌رود حرکات کوتاه و حروف خاص را با لحن عربی قرائت کنند.\nـ سطح پنج: فصیح‌خوانی پیشرفته\nبرای دریافت تأییدیه نهایی این مرحله لازم است علاوه بر رعایت لحن عربی حرکات و حروف در آیاتی دشوارتر، به تفاوت این لحن در حروف خاص نیز توجه شود.");
				introBox = new IntroBox("معرفی: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("این دوره آموزشی جنبه عمومی دارد و برای همه کسانی که علاقمند به قرائت صحیح و زیبای قرآن باشند، مفید است.");
				introBox = new IntroBox("مخاطبان: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// This syllabus has fourteen headings, one more than the rookhani list, because
				// the short-vowel topic is split into two entries.
				items.add("آشنایی با شکل و تلفظ حروف عربی");
				items.add("آشنایی با حرکات کوتاه: فتحه");
				items.add("آشنایی با حرکات کوتاه: کسره و ضمه");
				items.add("آشنایی با علامت سکون");
				items.add("آشنایی با حرکات کشیده: فتحه کشیده");
				items.add("آشنایی با حرکات کشیده: کسره کشیده و ضمه کشیده");
				items.add("آشنایی با مدّ و تشدید");
				items.add("آشنایی با تنوین: تنوین فتحه");
				items.add("آشنایی با تنوین: تنوین کسره و تنوین ضمه");
				items.add("آشنایی با همزه وصل");
				items.add("آشنایی با اشباع");
				items.add("آشنایی با حروف ناخوانا");
				items.add("آشنایی با وقف و انواع آن");
				items.add("آشنایی با حروف مقطعه");
				introBox = new IntroBox("سرفصل‌ها:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("نماز بهتر");
				items.add("تلاوت زیبا");
				introBox = new IntroBox("دروس مرتبط:", items);
				introBoxes.add(introBox);

				setBoxes(introBoxes);
				tv.setText("عنوان درس: تلاوت بهتر");
			}
			else if("talavat".equals(HaamimApps.telavatziba))
			{
				ImageView imageView = findViewById(R.id.lessonImage);
				// This branch also reuses the shared lesson drawable.
				imageView.setImageResource(R.drawable.dars_rookhani);

				introBoxes = new LinkedList<>();
				List<String> items;
				IntroBox introBox;

				items = new LinkedList<>();
				items.add("آموزش قواعد زیباخوانی قرآن (تجوید مقدماتی)");
				introBox = new IntroBox("موضوع درس:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("دکتر کاوه رستمی");
				introBox = new IntroBox("نام استاد:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("۱۱ جلسه");
				introBox = new IntroBox("تعداد جلسات:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("۵ سطح");
				introBox = new IntroBox("تعداد سطوح: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// This introduction ends with the first level's description, and the next box
				// repeats that text as a separate card under its own title.
				items.add("تجوید علمی است که با کمک آن می‌توانیم قرآن را زیبا بخوانیم. در این دانش مجموعه اصول و قواعد تلاوت زیبا و در عین حال صحیح الفاظ کتاب خدا مطابق با لهجه عربی فصیح گردآوری و ارائه شده است. نکاتی چون مخارج، صفات و احکام حروف و بعضی قواعد وقف و ابتدا و رموز سجاوندی از جمله این قواعد است.\nدر این درس که با همکاری مرکز آموزش الکترونیکی دانشگاه قرآن و حدیث تولید شده است، استاد محترم تلاش کرده‌اند تجربیات طولانی خود را در زمینه تدریس تجوید قرآن با روشی جذاب و کاربردی در اختیار شما قرار دهند.\nسامانه آموزش الکترونیکی حامیم به‌منظور بهره‌گیری بهینه از محتوای این دوره آموزشی در مسیر تعیین سطح کاربران و آموزش گام‌ به گام آنها در مسیر تلاوت زیبای کتاب خداوند، بخش تعیین سطح این دوره را در پنج مرحله تنظیم کرده که این مراحل عبارت است از:\nـ سطح یک: پیش‌نیاز (روان‌خوانی و فصیح‌خوانی) \nبرای گذراندن این سطح که به‌منزله مجوّز ورود به دوره آموزش زیباخوانی قرآن است، باید قواعد مربوط به حرکات کوتاه و کشیده، سکون، تشدید، تنوین، حروف ناخوانا، مد (در حد علامت و کشش)، اعراب همزه وصل، التقای ساکنین، اشباع، وقف، حروف مقطعه و قرائت حرکات کوتاه با لحن عربی رعایت شود. این موارد همان سرفصل‌های دوره آموزشی «تلاوت بهتر» حامیم است. در صورتی که هنوز آشنایی لازم را با این موضوعات به‌دست  نیاورده‌اید، بهتر است ابتدا در آن دوره شرکت کنید و پس از کسب آمادگی لازم، از دوره فعلی استفاده نمایید.");
				introBox = new IntroBox("معرفی: ", items);
				introBoxes.add(introBox);

                items = new LinkedList<>();
				// Five level boxes are inserted here, between the introduction and the audience
				// box. This makes thirteen cards in this branch instead of the eight the other
				// lesson branches build.
				items.add("برای گذراندن این سطح که به‌منزله مجوّز ورود به دوره آموزش زیباخوانی قرآن است، باید قواعد مربوط به حرکات کوتاه و کشیده، سکون، تشدید، تنوین، حروف ناخوانا، مد (در حد علامت و کشش)، اعراب همزه وصل، التقای ساکنین، اشباع، وقف، حروف مقطعه و قرائت حرکات کوتاه با لحن عربی رعایت شود. این موارد همان سرفصل‌های دوره آموزشی «تلاوت بهتر» حامیم است. در صورتی که هنوز آشنایی لازم را با این موضوعات به‌دست  نیاورده‌اید، بهتر است ابتدا در آن دوره شرکت کنید و پس از کسب آمادگی لازم، از دوره فعلی استفاده نمایید.");
				introBox = new IntroBox("سطح یک: پیش‌نیاز (روان‌خوانی و فصیح‌خوانی) ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// Each level box holds one paragraph item. Its title names the level, so the level
				// name is a card header rather than part of the item text.
				items.add("برای عبور از این مرحله باید ۱۰ حرفی که تلفظشان در فارسی با عربی متفاوت است، با لحن عربی قرائت شود.");
				introBox = new IntroBox("سطح دو: تلفظ حروف",items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("برای دریافت تأییدیه این مرحله باید برخی از صفات مهم و پرکاربرد حروف که در تلاوت بهتر و رساتر آنها مؤثر است، مد نظر باشد.");
				introBox = new IntroBox("سطح سه: صفات حروف",items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("در این سطح از فراگیران انتظار می‌رود به حالت‌هایی که در هنگام کنار هم قرار گرفتن حروف پیش می‌آید، دقت داشته باشند و قواعد هر یک را به‌درستی رعایت کنند.");
				introBox = new IntroBox("سطح چهار: احکام حروف ",items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("برای دریافت تأییدیه نهایی این مرحله لازم است بر حالات خاص همزه وصل تسلط داشته باشند، روش‌های وقف بر انتهای کلمات و حالات خاص آن را بدانند و استثناهایی که در تلفظ برخی کلمات در قرائت قرآن به روایت حفص از عاصم وجود دارد را رعایت کنند.");
				introBox = new IntroBox("سطح پنج: همزه وصل، روش وقف، قرائات خاص",items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				// The audience box comes after the levels here, whereas the other lesson branches
				// place it directly after the introduction.
				items.add("این دوره آموزشی جنبه عمومی دارد و برای همه کسانی که علاقمند به قرائت زیبای قرآن باشند، مفید است.\nپیش‌نیاز این دوره، تسلط بر روخوانی و روان‌خوانی قرآن کریم است. در صورتی که هنوز بر روان‌خوانی قرآن تسلط ندارید، پیش از گذراندن این دوره در دوره‌های آموزشی روخوانی و روان‌خوانی شرکت کنید.");
				introBox = new IntroBox("مخاطبان: ", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("خلاصه‌ای از تاریخ قرآن");
				items.add("قرائت و مراتب آن");
				items.add("همزه وصل ـ همزه قطع");
				items.add("وقف و ابتدا");
				items.add("تلفظ صحیح حرکات و حروف");
				items.add("صفات اصلی حروف");
				items.add("صفات فرعی حروف");
				items.add("احکام تفخیم و ترقیق");
				items.add("احکام ادغام، مدّ و قصر");
				items.add("احکام میم و نون ساکنه و تنوین");
				items.add("چند نکته پایانی");
				introBox = new IntroBox("سرفصل‌ها:", items);
				introBoxes.add(introBox);

				items = new LinkedList<>();
				items.add("نماز بهتر");
				items.add("تلاوت بهتر");
				introBox = new IntroBox("دروس مرتبط:", items);
				introBoxes.add(introBox);

				// Same as the other branches: one setBoxes call per path, so cards are appended to
				// an empty boxList exactly once.
				setBoxes(introBoxes);
				tv.setText("عنوان درس: تلاوت زیبا");
			}
		}

		// Runs after every branch, including the ones that add nothing. The cast throws
		// ClassCastException if drawer_layout is not a DrawerLayout. The toolbar title is a
		// generic instructor-introduction heading when the mode is 0 and a lesson-introduction
		// heading for any other value.
		new ToolBar()
				.grab(this, findViewById(R.id.toolbar))
				.setDrawer((DrawerLayout) findViewById(R.id.drawer_layout))
				.setTitle(introMode == 0 ? "معرفی استاد" : "معرفی درس")
				.setSecondary();
	}

	/**
	 * Turns the IntroBox list into views. For each box it inflates one intro_box card, sets its
	 * title, inflates one intro_box_item row per string into the card's items_list, and then
	 * appends the card to boxList. Cards and rows both keep list order. An empty list adds
	 * nothing, and a box with no items shows a title with no rows. Because addView appends,
	 * calling this again would add a second copy of every card below the first.
	 */
	private void setBoxes(List<IntroBox> introBoxes)
	{
		LayoutInflater inflater = getLayoutInflater();
		// Looked up from the activity's content view, so setContentView must already have run, as
		// onCreate guarantees.
		LinearLayout introBoxList = findViewById(R.id.boxList);

		// With a LinkedList, iteration walks nodes in order, so the loops cost the same as with an
		// ArrayList.
		for (IntroBox introBox : introBoxes)
		{
			// Inflating with a null parent means the root's layout_ attributes from intro_box are
			// not applied at inflate time. The card gets the container's default layout params
			// when addView is called.
			View introBoxView = inflater.inflate(R.layout.intro_box, null);
			TextView boxTitle = introBoxView.findViewById(R.id.title);
			// The typeface helper is called once per title and once per item row; the views do not
			// share a single typeface variable.
			boxTitle.setTypeface(Util.getPrimaryTypeFace(this));
			// Item rows go into this inner container inside the card, not into boxList.
			LinearLayout introBoxItems = introBoxView.findViewById(R.id.items_list);
			boxTitle.setText(introBox.getTitle());

			// getItems is iterated directly, so items appear in the order they were added in
			// onCreate.
			for (String item : introBox.getItems())
			{
				// Also inflated with a null parent, so the row's root layout_ attributes are not
				// applied here either; it gets the items container's defaults when added.
				View introBoxItemView = inflater.inflate(R.layout.intro_box_item, null);
				TextView tv = introBoxItemView.findViewById(R.id.text);
				tv.setTypeface(Util.getPrimaryTypeFace(this));
				tv.setText(item);
				// The row is added to the card before the card itself is attached, so the whole
				// card enters the view hierarchy in one addView call.
				introBoxItems.addView(introBoxItemView);
			}

			// Appends at the end of boxList. The card order on screen is therefore the order of
			// the list passed in.
			introBoxList.addView(introBoxView);
		}
	}
}
