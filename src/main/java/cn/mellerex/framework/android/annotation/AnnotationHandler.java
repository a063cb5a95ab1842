/*
 * Fills a view holder's null fields from its layout. handleAnnotation walks the fields declared on
 * the object's own class. For each field that is still null and carries ViewItem, it looks the
 * view up by the annotation's id, stores it in the field, and then calls setListener for every
 * enabled event flag. setListener reads the field back, checks the view's type for the chosen
 * Method, and attaches a new EventListener that calls the named method on the same object. A
 * failure on one field is logged and the loop moves on.
 */
package cn.mellerex.framework.android.annotation;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import java.lang.reflect.Field;

/**
 * 注解处理器
 */
public class AnnotationHandler {
	
	private static final String TAG = AnnotationHandler.class.getSimpleName();
	
	public static void handleAnnotation(AnnotationHandleable annotationHandleable) {
		// 得到所有属性
		Field[] fields = annotationHandleable.getClass().getDeclaredFields();

		for (Field field : fields) {

			try {
				// 去除属性修饰符的影响,使得可访问内部成员
				boolean isAccessible = field.isAccessible();
				field.setAccessible(true);

				Object object = field.get(annotationHandleable);

				// A field already holding a value is left alone, so a second handleAnnotation call
				// neither replaces views nor adds listeners again.
				if (object != null) {
					continue;
				}

				// 若属性无注解，则进入下一次循环
				boolean isAnPresent = field.isAnnotationPresent(ViewItem.class);
				if (!isAnPresent) {
					continue;
				}

				ViewItem resItem = field.getAnnotation(ViewItem.class);

				// view is found 加载view
				View view = annotationHandleable.findViewById(resItem.id());
				if (view == null) {
					// A missing view is thrown so that the catch below logs the field name and
					// skips its listeners; later fields are still processed.
					throw new NullPointerException(field.getName() + " not found");
				} else {
					field.set(annotationHandleable, view);
				}

				if (resItem.clickable()) {
					// The flags are independent, so one field can get several listener kinds.
					setListener(annotationHandleable, field, resItem.clickMethod(), Method.click);
				}

				if (resItem.itemClickable()) {
					setListener(annotationHandleable, field, resItem.itemClickMethod(), Method.itemClick);
				}

				if (resItem.itemLongClickable()) {
					setListener(annotationHandleable, field, resItem.itemLongClickMethod(), Method.itemLongClick);
				}

				if (resItem.itemSelectable()) {
					setListener(annotationHandleable, field, resItem.itemSelectedMethod(), Method.itemSelected);
				}

				if (resItem.childClickable()) {
					setListener(annotationHandleable, field, resItem.childClickMethod(), Method.childClick);
				}

				if (resItem.groupClickable()) {
					setListener(annotationHandleable, field, resItem.groupClickMethod(), Method.groupClick);
				}

				if (resItem.checkChangeable()) {
					setListener(annotationHandleable, field, resItem.checkChangeMethod(), Method.checkChange);
				}

				field.setAccessible(isAccessible);

			} catch (Exception e) {
				
				Log.e(TAG, e.getMessage() + " field is " + field.getName(), e);
			}
		}
	}
	
	/**
	 * 给 view 设置对应的监听器
	 * 
	 * @throws Exception
	 */
	private static void setListener(AnnotationHandleable el, Field field, String method, Method type) throws Exception {

		// A null or whitespace-only method name means no listener is wanted for this event.
		if (method == null || method.trim().length() == 0) {
			// 若事件没写明,直接返回
			return;
		}

		Object object = field.get(el);
		switch (type) {

		case click:
			if (object instanceof View) {
				((View) object).setOnClickListener(new EventListener(el).click(method));
			}
			break;

		case longClick:
			if (object instanceof View) {
				((View) object).setOnLongClickListener(new EventListener(el).longClick(method));
			}
			break;

		case itemClick:
			if (object instanceof AbsListView) {
				((AbsListView) object).setOnItemClickListener(new EventListener(el).itemClick(method));
			}
			// AbsListView and AbsSpinner are both AdapterView subclasses, so such a view passes
			// two checks and gets a listener twice with the same method name; the later call
			// replaces the earlier one.
			if (object instanceof AdapterView) {
				((AdapterView<?>) object).setOnItemClickListener(new EventListener(el).itemClick(method));
			}
			if (object instanceof AbsSpinner) {
				((AbsSpinner) object).setOnItemClickListener(new EventListener(el).itemClick(method));
			}

			break;

		case itemLongClick:
			if (object instanceof AbsListView) {
				((AbsListView) object).setOnItemLongClickListener(new EventListener(el).itemLongClick(method));
			}
			if (object instanceof AdapterView) {
				((AdapterView<?>) object).setOnItemLongClickListener(new EventListener(el).itemLongClick(method));
			}
			if (object instanceof AbsSpinner) {
				((AbsSpinner) object).setOnItemLongClickListener(new EventListener(el).itemLongClick(method));
			}
			break;

		case itemSelected:
			if (object instanceof AbsListView) {
				((AbsListView) object).setOnItemSelectedListener(new EventListener(el).itemSelected(method));
			}
			if (object instanceof AdapterView) {
				((AdapterView<?>) object).setOnItemSelectedListener(new EventListener(el).itemSelected(method));
			}
			if (object instanceof AbsSpinner) {
				((AbsSpinner) object).setOnItemSelectedListener(new EventListener(el).itemSelected(method));
			}
			break;

		case groupClick:
			if (object instanceof ExpandableListView) {
				((ExpandableListView) object).setOnGroupClickListener(new EventListener(el).groupClick(method));
			}
			break;

		case childClick:
			if (object instanceof ExpandableListView) {
				((ExpandableListView) object).setOnChildClickListener(new EventListener(el).childClick(method));
			}
			// 继续执行选中状态监听的设置

		case checkChange:

			// An ExpandableListView is neither a CompoundButton nor a RadioGroup, so falling
			// through from childClick adds no listener for it. Both check types share one method
			// name, but EventListener looks it up with different parameter types.
			if (object instanceof CompoundButton) {
				((CompoundButton) object).setOnCheckedChangeListener(new EventListener(el).checkChange(method));
			} else if (object instanceof RadioGroup) {
				((RadioGroup) object).setOnCheckedChangeListener(new EventListener(el).checkChange(method));
			}

			break;

		}
	}

	/**
	 * 可由注解处理器查找视图的对象
	 * 
	 */
	public interface AnnotationHandleable {
		
		/**
		 * Finds the first descendant view with the given ID,
		 * the view itself if the ID matches getId(), or null if the ID is invalid (< 0) or there is no matching view in the hierarchy.
		 */
		public View findViewById(int id);
	}

	/**
	 * 绑定事件
	 *
	 */
	public enum Method {
		
		/**
		 * Each constant selects one branch of setListener's switch.
		 */
		click,
		
		longClick,

		itemClick,

		itemLongClick,

		itemSelected,

		groupClick,

		childClick,
		
		checkChange;
	}
}
