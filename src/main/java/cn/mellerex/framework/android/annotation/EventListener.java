/*
 * Routes Android view callbacks to handler methods named by string. Each builder-style setter
 * stores the method name for one event kind and returns the same instance, and AnnotationHandler
 * creates a fresh instance per binding. When a callback fires, its override passes the handler,
 * the stored name and the callback's arguments to a static helper. The helper looks up the method
 * with a fixed parameter list, makes it accessible and calls it. Helpers for callbacks that return
 * boolean convert the result to one, and every helper prints any exception and returns null or
 * false.
 */
package cn.mellerex.framework.android.annotation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import cn.mellerex.framework.android.exception.ViewException;

import java.lang.reflect.Method;

/**
 * 事件处理
 *
 */
public class EventListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
	AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener,
	ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
	CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
	
	/**
	 * The object whose methods are called; each lookup uses its runtime class.
	 */
	private Object handler;

	/**
	 * Each name field is read by exactly one callback; a name left null makes getDeclaredMethod
	 * throw, so that callback does nothing and returns false where it must return a value.
	 */
	private String clickMethod;
	
	private String longClickMethod;

	private String itemClickMethod;

	private String itemLongClickMethod;

	private String itemSelectedMethod;

	private String nothingSelectedMethod;

	private String groupClickMethod;

	private String childClickMethod;
	
	private String checkChangeMethod;

	public EventListener(Object handler) {
		this.handler = handler;
	}

	/**
	 * Returns this so calls can chain on one instance; a later call for the same event replaces
	 * the stored name.
	 */
	public EventListener click(String methodName) {
		this.clickMethod = methodName;
		return this;
	}
	
	public EventListener longClick(String methodName) {
		this.longClickMethod = methodName;
		return this;
	}

	public EventListener itemLongClick(String methodName) {
		this.itemLongClickMethod = methodName;
		return this;
	}

	public EventListener itemClick(String methodName) {
		this.itemClickMethod = methodName;
		return this;
	}

	public EventListener itemSelected(String methodName) {
		this.itemSelectedMethod = methodName;
		return this;
	}

	public EventListener noSelect(String methodName) {
		this.nothingSelectedMethod = methodName;
		return this;
	}

	public EventListener groupClick(String methodName) {
		this.groupClickMethod = methodName;
		return this;
	}

	public EventListener childClick(String methodName) {
		this.childClickMethod = methodName;
		return this;
	}

	public EventListener checkChange(String methodName) {
		this.checkChangeMethod = methodName;
		return this;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns the handler method's result as a boolean, which tells Android whether the long
		// click was consumed.
		return invokeLongClickMethod(handler, longClickMethod, v);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		return invokeItemLongClickMethod(handler, itemLongClickMethod, parent, v, position, id);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		invokeItemSelectedMethod(handler, itemSelectedMethod, parent, v, position, id);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		return invokeGroupClickMethod(handler, groupClickMethod, parent, v, groupPosition, id);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		return invokeChildClickMethod(handler, childClickMethod, parent, v, groupPosition, childPosition, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		invokeNoSelectMethod(handler, nothingSelectedMethod, parent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		invokeItemClickMethod(handler, itemClickMethod, parent, view, position, id);
	}

	@Override
	public void onClick(View v) {
		// The value from invokeClickMethod is dropped because onClick returns nothing.
		invokeClickMethod(handler, clickMethod, v);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		invokeCheckChangeMethod(handler, checkChangeMethod, buttonView, isChecked);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// RadioGroup callbacks reuse checkChangeMethod but look it up with (RadioGroup, int)
		// parameters, so a handler needs the matching signature for each widget type.
		invokeRadioCheckChangeMethod(handler, checkChangeMethod, group, checkedId);
	}

	/**
	 * 单击触发事件
	 */
	private static Object invokeClickMethod(Object handler, String methodName, Object... params) {

		Object object = null;
		try {
			// With no handler the call returns null without any lookup.
			if (handler == null) {
				return object;
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, View.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				// 方便调用private方法
				method.setAccessible(true);
				// Arguments are passed in callback order, so the handler must declare a method
				// taking exactly one View. For example, clickMethod "onSave" needs onSave(View),
				// of any visibility, because setAccessible is applied first.
				object = method.invoke(handler, params);
				return object;
			}

		} catch (Exception e) {

			// Any failure is printed and swallowed, so the UI event is simply dropped. This
			// includes a missing method, which raises NoSuchMethodException, and an exception
			// inside the handler, which arrives wrapped in InvocationTargetException.
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 长按触发事件
	 */
	private static boolean invokeLongClickMethod(Object handler, String methodName, Object... params) {

		Object object = null;
		boolean flag = false;
		try {
			if (handler == null) {
				return flag;
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, View.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				method.setAccessible(true);
				object = method.invoke(handler, params);
				if (object != null) {
					// Boolean.valueOf on the string form gives true only for "true" in any letter
					// case. A void handler yields null and any other value yields false, so in
					// those cases the long click stays unconsumed.
					flag = Boolean.valueOf(object.toString());
				}
				return flag;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * 从AdapterView中触发单击事件
	 */
	private static Object invokeItemClickMethod(Object handler, String methodName, Object... params) {

		Object object = null;
		try {
			if (handler == null) {
				return object;
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, AdapterView.class, View.class, int.class,
					long.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				method.setAccessible(true);
				// Varargs boxing turns position and id into Integer and Long, which invoke unboxes
				// to match the int and long parameters.
				object = method.invoke(handler, params);
				return object;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 分组按钮单击事件
	 */
	private static boolean invokeGroupClickMethod(Object handler, String methodName, Object... params) {
		
		Object object = null;
		boolean flag = false;
		try {
			if (handler == null) {
				return flag;
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, ExpandableListView.class, View.class, int.class,
					long.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				method.setAccessible(true);
				object = method.invoke(handler, params);
				if (object != null) {
					// Returning false lets the ExpandableListView still expand or collapse the
					// group; true means the handler took the click.
					flag = Boolean.valueOf(object.toString());
				}
				return flag;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 子按钮单击事件
	 */
	private static boolean invokeChildClickMethod(Object handler, String methodName, Object... params) {
		
		Object object = null;
		boolean flag = false;
		try {
			if (handler == null) {
				return flag;
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, ExpandableListView.class, View.class, int.class,
					int.class, long.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				method.setAccessible(true);
				// The handler signature has two int parameters, group position then child
				// position, before the id.
				object = method.invoke(handler, params);
				if (object != null) {
					flag = Boolean.valueOf(object.toString());
				}
				return flag;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 从AdapterView中触发长时间单击事件
	 */
	private static boolean invokeItemLongClickMethod(Object handler, String methodName, Object... params) {
		
		Object object = null;
		boolean flag = false;
		try {
			if (handler == null) {
				// Unlike the other helpers, this one throws on a null handler; the catch prints it
				// and the result is still false.
				throw new ViewException("invokeItemLongClickMethod: handler is null :");
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, AdapterView.class, View.class, int.class,
					long.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				method.setAccessible(true);
				object = method.invoke(handler, params);
				return flag = object == null ? false : Boolean.valueOf(object.toString());
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * 从AdapterView中触发选择监听事件
	 */
	private static Object invokeItemSelectedMethod(Object handler, String methodName, Object... params) {
		
		Object object = null;
		try {
			if (handler == null) {
				return object;
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, AdapterView.class, View.class, int.class, long.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				method.setAccessible(true);
				// The result is ignored, because onItemSelected returns nothing.
				object = method.invoke(handler, params);
				return object;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
			
		return object;
	}

	/**
	 * 从AdapterView中触发空监听事件
	 */
	private static Object invokeNoSelectMethod(Object handler, String methodName, Object... params) {
		
		Object object = null;
		try {
			if (handler == null) {
				return object;
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, AdapterView.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				method.setAccessible(true);
				// The handler method takes only the AdapterView, matching the single argument of
				// onNothingSelected.
				object = method.invoke(handler, params);
				return object;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 触发复选事件
	 */
	private static Object invokeCheckChangeMethod(Object handler, String methodName, Object... params) {
		
		Object object = null;
		try {
			if (handler == null) {
				return object;
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, CompoundButton.class, boolean.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				method.setAccessible(true);
				// Parameters are (CompoundButton, boolean); invoke unboxes the boxed isChecked.
				object = method.invoke(handler, params);
				return object;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return object;
	}
	
	/**
	 * 触发单选的方法
	 */
	private static Object invokeRadioCheckChangeMethod(Object handler, String methodName, Object... params) {
		
		Object object = null;
		try {
			if (handler == null) {
				return object;
			}

			// 查找处理对象自身声明的方法(不含父类方法)
			Method method = handler.getClass().getDeclaredMethod(methodName, RadioGroup.class, int.class);

			if (method == null) {
				throw new ViewException("no such method:" + methodName);

			} else {
				method.setAccessible(true);
				object = method.invoke(handler, params);
				return object;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return object;
	}
}
